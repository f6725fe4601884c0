package com.lanlevio.platfrom.net.http.callback;

/**
 * Stand-in for the YZX platform's HTTP callback.
 */
public interface JosnCallback<T> {
    void onFailure(Exception e);

    void onSuccess(T data);
}
