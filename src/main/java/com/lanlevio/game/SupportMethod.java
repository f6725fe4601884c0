/*
 * Answers whether this channel integration supports a platform method, matching the method name
 * without regard to case.
 */
package com.lanlevio.game;

public class SupportMethod {
    /**
     * Returns true only for InitDSBridge, Login, Pay, SaveData, Toast, Logout and RewardVideo, in
     * any letter case. IsHasMethod, UserCenter, Share and any other name give false, and a null
     * type throws NullPointerException.
     */
    public static boolean isSupportMethod(String type){
        boolean isSupport = false;
        if (type.equalsIgnoreCase("InitDSBridge")) {
            isSupport = true;
        } else if (type.equalsIgnoreCase("Login")) {
            isSupport = true;
        } else if (type.equalsIgnoreCase("Pay")) {
            isSupport = true;
        } else if (type.equalsIgnoreCase("SaveData")) {
            isSupport = true;
        } else if (type.equalsIgnoreCase("Toast")) {
            isSupport = true;
        } else if (type.equalsIgnoreCase("Logout")) {
            isSupport = true;
        } else if (type.equalsIgnoreCase("IsHasMethod")) {
            isSupport = false;
        } else if (type.equalsIgnoreCase("UserCenter")) {
            isSupport = false;
        } else if (type.equalsIgnoreCase("Share")) {
            isSupport = false;
        }else if (type.equalsIgnoreCase("RewardVideo")) {
            isSupport = true;
        }
        return isSupport;
    }
}
