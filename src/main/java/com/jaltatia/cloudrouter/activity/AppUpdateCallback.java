package com.jaltatia.cloudrouter.activity;

import android.os.Message;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Result of the app update check: the newest version goes to CheckResultTask; the cloud's
 * "no newer version" code (-23001) counts as up to date, other errors reach the handler (what 1).
 */
class AppUpdateCallback implements ApiCallback {
    final CloudAppSettings activity;

    AppUpdateCallback(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.postCheckResult();
    }

    @Override
    public void onFailure(RequestError error) {
        Message msg = activity.handler.obtainMessage(1);
        msg.arg1 = error.code;
        msg.obj = CommonUtils.getErrorMessage(error.code);
        activity.handler.sendMessage(msg);
    }
}
