package com.jaltatia.cloudrouter.activity;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;

/**
 * The state of the firmware check (cloud_status check_fw_ver) goes to the handler as message 2
 * with its action_status; a failure as message 1.
 */
class UpdateStatusCallback implements ApiCallback {
    final CloudCheckFwVersionActivity activity;

    UpdateStatusCallback(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.handler.obtainMessage(2, ((JsonObject) data).get("action_status").getAsInt(), 0).sendToTarget();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.handler.obtainMessage(1, error.code, 0).sendToTarget();
    }
}
