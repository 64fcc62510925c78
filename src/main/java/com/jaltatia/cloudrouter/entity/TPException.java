/*
 * A checked exception carrying an error code and a message, and optionally the method and error
 * strings. The message is kept in its own field, because no constructor passes it to Exception.
 */
package com.jaltatia.cloudrouter.entity;

public class TPException extends Exception {
    private String error;
    private int errorCode;
    /**
     * Shadows Throwable's message: getMessage returns this field, and setMessage can change it
     * after construction.
     */
    private String message;
    private String method;

    /**
     * Leaves method and error null until their setters are called.
     */
    public TPException(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TPException(String method, String error, int errorCode, String message) {
        this.method = method;
        this.error = error;
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getError() {
        return this.error;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMethod() {
        return this.method;
    }

    public void setError(String str) {
        this.error = str;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setMethod(String str) {
        this.method = str;
    }
}
