/*
 * Holds an integer code and a message, both set at construction and read through getters.
 */
package com.jaltatia.cloudrouter.callback;

public class ErrorInfo {
    int code;
    String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
