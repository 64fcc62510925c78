package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Result of sending the LAN settings, handed to the handler: 6 with the wait time in arg1, or 7
 * with the error's message.
 */
class LanSettingsModifyCallback implements ApiCallback {
    final CloudLanSettings activity;

    LanSettingsModifyCallback(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.handler.obtainMessage(6, (Integer) data, 0).sendToTarget();
    }

    @Override
    public void onFailure(RequestError error) {
        activity.handler.obtainMessage(7, CommonUtils.getErrorMessage(error.code)).sendToTarget();
    }
}
