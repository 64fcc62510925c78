package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.entity.Firmware;

/**
 * The router's running firmware arrived: it is kept and shown (message 0); a failure goes to the
 * handler as message 1 with the error code.
 */
class FirmwareInfoCallback implements ApiCallback {
    final CloudCheckFwVersionActivity this$0;

    FirmwareInfoCallback(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.firmware = (Firmware) data;
        this$0.handler.sendEmptyMessage(0);
    }

    @Override
    public void onFailure(RequestError error) {
        this$0.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
