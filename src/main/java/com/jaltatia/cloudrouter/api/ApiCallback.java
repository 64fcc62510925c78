package com.jaltatia.cloudrouter.api;

/**
 * api回调
 */
public interface ApiCallback {

    /**
     * The older WAN screens' callbacks: the reply parsed into the request's entity when its error
     * code is 0, else the error.
     */
    default void onSuccess(Object data) {
    }

    default void onFailure(RequestError error) {
    }
}
