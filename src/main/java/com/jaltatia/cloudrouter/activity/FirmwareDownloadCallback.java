package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;

/**
 * The router took the request to fetch the newest firmware's details: its state is asked next; a
 * failure goes to the handler as message 1.
 */
class FirmwareDownloadCallback implements ApiCallback {
    final CloudCheckFwVersionActivity activity;

    FirmwareDownloadCallback(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.requestUpdateStatus();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
