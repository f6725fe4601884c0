package com.veldanix.yx.model.listener;

/**
 * Hands the send time (ms) of a verification code back to the dialog that opened the sender.
 */
public interface CountdownCallback {
    void onCountdownStart(long countdown);
}
