/*
 * Carries one result in one of two shapes, tagged by mode: an ErrorCodeRsp response (MODE_2), or a
 * Runnable with data and a TPException (MODE_3). Fields belonging to the other shape stay null, so
 * readers should check getMode first. Neither constructor sets code, so getCode returns 0.
 */
package com.jaltatia.cloudrouter.callback;

import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.TPException;

public class ResponseWrapper {
    int code;
    Object data;
    ErrorCodeRsp response;
    TPException exception;
    Runnable runnable;
    ResultMode mode;

    /**
     * The response-only form; runnable, data and exception stay null.
     */
    public ResponseWrapper(ErrorCodeRsp response) {
        this.response = response;
        this.mode = ResultMode.MODE_2;
    }

    /**
     * The runnable form; response stays null, while data and exception are stored as given, and
     * either may be null.
     */
    public ResponseWrapper(Runnable runnable, Object data, TPException exception) {
        this.runnable = runnable;
        this.data = data;
        this.exception = exception;
        this.mode = ResultMode.MODE_3;
    }

    public int getCode() {
        return code;
    }

    public ErrorCodeRsp getResponse() {
        return response;
    }

    public TPException getException() {
        return exception;
    }

    public ResultMode getMode(){
        return mode;
    }

    public Runnable getRunnable(){
        return runnable;
    }

    public Object getData(){
        return data;
    }

    public enum ResultMode{
        MODE_0,
        MODE_1,
        MODE_2,
        MODE_3
    }

}
