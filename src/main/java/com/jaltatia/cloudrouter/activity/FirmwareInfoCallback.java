package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.Firmware;

/**
 * The router's running firmware arrived: it is kept and shown (message 0); a failure goes to the
 * handler as message 1 with the error code.
 */
class FirmwareInfoCallback implements ApiCallback {
    final CloudCheckFwVersionActivity activity;

    FirmwareInfoCallback(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.firmware = (Firmware) data;
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onFailure(RequestError error) {
        activity.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
