package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Outcome of a save: 0 tells that it was saved and closes the screen; 1 shows the message of the
 * router's error code (arg1).
 */
class DhcpSettingsHandlerCallback implements Handler.Callback {
    final CloudDHCPSettings activity;

    DhcpSettingsHandlerCallback(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            ToastUtil.showToast(R.string.wlan_settings_doing_success);
            activity.finish();
        } else {
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(msg.arg1));
        }
        return true;
    }
}
