package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Messages of the app settings screen, on the main looper: what 1 is a failed update check
 * (arg1 the error code, obj its message).
 */
class SettingsHandlerCallback implements Handler.Callback {
    final CloudAppSettings activity;

    SettingsHandlerCallback(CloudAppSettings activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.dismissLoadingDialog();
            if (msg.arg1 == -23001) {
                activity.onLatestVersion();
            } else {
                ToastUtil.showToast((String) msg.obj);
            }
        }
        return false;
    }
}
