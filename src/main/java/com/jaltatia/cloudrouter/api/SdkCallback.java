package com.jaltatia.cloudrouter.api;

/**
 * Callback that gets only the result, or null when the request failed.
 */
public interface SdkCallback<T> {
    void onResult(T result);
}
