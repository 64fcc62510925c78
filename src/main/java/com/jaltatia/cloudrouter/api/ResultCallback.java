/*
 * Receives a cloud request's outcome as a string, or a TPException; this package's helpers call it
 * from pool threads.
 */
package com.jaltatia.cloudrouter.api;

import com.jaltatia.cloudrouter.entity.TPException;

public interface ResultCallback {
    /**
     *  返回的请求结果
     */
    void onSuccess(String result);

    /**
     *  请求异常
     */
    void onError(TPException e);
}
