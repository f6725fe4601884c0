package com.lanlevio.platfrom.verify;

/**
 * Stand-in for the YZX platform's login token: the user id the channel's server gave.
 */
public class NTToken {
    private String sdkUserID;

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }
}
