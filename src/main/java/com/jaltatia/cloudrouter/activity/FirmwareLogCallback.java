package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;

/**
 * The newest firmware's version and release log go to the handler as message 4; a failure as
 * message 1.
 */
class FirmwareLogCallback implements ApiCallback {
    final CloudCheckFwVersionActivity activity;

    FirmwareLogCallback(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.handler.obtainMessage(4, data).sendToTarget();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
