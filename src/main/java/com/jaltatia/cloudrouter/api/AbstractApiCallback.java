package com.jaltatia.cloudrouter.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of the older facades. onResponse is called on a pool thread, with the reply's section
 * parsed into the type argument of the callback's class.
 */
public abstract class AbstractApiCallback<T> implements ApiCallback {

    protected abstract void onResponse(ApiResponse<T> response);

    void onReply(int errorCode, JsonElement result) {
        ApiResponse<T> response = new ApiResponse<T>();
        response.error = new ApiResponse.Error();
        response.error.code = errorCode;
        if (result != null && !result.isJsonNull()) {
            Class<?> c = getClass();
            while (c.getSuperclass() != AbstractApiCallback.class) {
                c = c.getSuperclass();
            }
            Type type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            response.result = new Gson().fromJson(result, type);
        }
        onResponse(response);
    }
}
