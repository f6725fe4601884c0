/*
 * Keeps one callback per kind in static fields shared by the whole process. Setting one replaces
 * the last, and a getter returns null until its setter has run. GameCentre reads these when it
 * answers sign-in, pay, sign-out and switch, and checks each for null first.
 */
package com.veldanix.yx.model.callback;

import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.token.UnionToken;

/**
 * The one registry of the SDK's UnionApiCallbacks. The host sets the sign-out, certification and
 * switch ones; Union15yxSDK sets the sign-in and pay ones for each call.
 */
public class VeldanixCallBackManager {
    /**
     * Replaced on each unionSignin call; read by GameCentre.onLogin.
     */
    private static UnionApiCallback<UnionToken> signInCallback;
    /**
     * Replaced on each unionPay call, so only the latest order's callback is answered.
     */
    private static UnionApiCallback<String> payCallback;
    /**
     * Passed to GameCentre.signOut by unionSignOut; may be null.
     */
    private static UnionApiCallback<Void> signOutCallback;
    private static UnionApiCallback<Void> certificationCallback;
    /**
     * Passed to signOut by GameCentre.switchAccount, so switching answers this callback instead of
     * the sign-out one.
     */
    private static UnionApiCallback<Void> switchCallback;

    public static UnionApiCallback<UnionToken> getSignInCallback() {
        return signInCallback;
    }

    public static void setSignInCallback(UnionApiCallback<UnionToken> callback) {
        signInCallback = callback;
    }

    public static UnionApiCallback<String> getPayCallback() {
        return payCallback;
    }

    public static void setPayCallback(UnionApiCallback<String> callback) {
        payCallback = callback;
    }

    public static UnionApiCallback<Void> getSignOutCallback() {
        return signOutCallback;
    }

    public static void setSignOutCallback(UnionApiCallback<Void> callback) {
        signOutCallback = callback;
    }

    public static UnionApiCallback<Void> getCertificationCallback() {
        return certificationCallback;
    }

    public static void setCertificationCallback(UnionApiCallback<Void> callback) {
        certificationCallback = callback;
    }

    public static UnionApiCallback<Void> getSwitchCallback() {
        return switchCallback;
    }

    public static void setSwitchCallback(UnionApiCallback<Void> callback) {
        switchCallback = callback;
    }
}
