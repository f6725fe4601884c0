package com.lanlevio.platfrom.core.itf;

/**
 * Stand-in for the YZX platform's init callback: the host calls initSuc once the channel
 * plug-in's init() runs.
 */
public interface YZXSDKInitCallback {
    void initSuc();
}
