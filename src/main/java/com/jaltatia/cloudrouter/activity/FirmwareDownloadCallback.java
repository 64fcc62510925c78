package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;

/**
 * The router took the request to fetch the newest firmware's details: its state is asked next; a
 * failure goes to the handler as message 1.
 */
class FirmwareDownloadCallback implements ApiCallback {
    final CloudCheckFwVersionActivity this$0;

    FirmwareDownloadCallback(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.requestUpdateStatus();
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
