package com.lanlevio.platfrom.core.plugin.pay;

/**
 * Stand-in for the YZX platform's order callback: gets the order once the host has given it an id.
 */
public interface YZXPayOrderCallback {
    void order(YZXPayParams order);
}
