package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;

/**
 * The newest firmware's version and release log go to the handler as message 4; a failure as
 * message 1.
 */
class FirmwareLogCallback implements ApiCallback {
    final CloudCheckFwVersionActivity this$0;

    FirmwareLogCallback(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.handler.obtainMessage(4, data).sendToTarget();
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
