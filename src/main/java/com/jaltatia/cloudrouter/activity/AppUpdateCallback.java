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
    final CloudAppSettings this$0;

    AppUpdateCallback(CloudAppSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.postCheckResult();
    }

    @Override
    public void onFailure(RequestError error) {
        Message msg = this$0.handler.obtainMessage(1);
        msg.arg1 = error.code;
        msg.obj = CommonUtils.getErrorMessage(error.code);
        this$0.handler.sendMessage(msg);
    }
}
