package com.veldanix.yx.model.listener;

/**
 * Answer of one ApiClient route: the reply's data on success, otherwise the server's code and
 * message with the raw data (code -1 for a network failure).
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg, String rawData);
}
