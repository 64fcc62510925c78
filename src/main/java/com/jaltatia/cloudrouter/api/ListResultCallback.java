/*
 * Reports a list of RouterDiscoverDatagram results, or a TPException on failure.
 */
package com.jaltatia.cloudrouter.api;

import com.jaltatia.cloudrouter.entity.TPException;

import java.util.ArrayList;

/**
 * 结果回调
 */
public interface ListResultCallback {

    void onSuccess(ArrayList<RouterDiscoverDatagram> result);

    void onError(TPException e);
}
