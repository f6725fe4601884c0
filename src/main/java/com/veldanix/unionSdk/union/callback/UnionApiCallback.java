package com.veldanix.unionSdk.union.callback;

/**
 * The answer of a Union15yxSDK call to the game.
 */
public interface UnionApiCallback<T> {
    void onFailure(int code, String msg);

    void onSuccess(T t);
}
