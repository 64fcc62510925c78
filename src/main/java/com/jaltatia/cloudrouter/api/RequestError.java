package com.jaltatia.cloudrouter.api;

/**
 * Why a request of the older facades failed: the router's (or the connection's) error code.
 */
public class RequestError {
    public final int code;

    public RequestError(int code) {
        this.code = code;
    }
}
