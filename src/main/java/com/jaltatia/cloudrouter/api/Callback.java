package com.jaltatia.cloudrouter.api;

/**
 * Callback of the older cloud requests: the result, or the exception that ended the request.
 */
public interface Callback<T> {
    void onSucceed(T result);

    void onFailed(Exception e);
}
