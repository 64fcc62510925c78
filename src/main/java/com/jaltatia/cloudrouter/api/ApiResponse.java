package com.jaltatia.cloudrouter.api;

/**
 * A router reply as the older facades hand it on: the error code and the replied section, parsed
 * into the callback's type.
 */
public class ApiResponse<T> {
    public Error error;
    public T result;

    public static class Error {
        public int code;
    }
}
