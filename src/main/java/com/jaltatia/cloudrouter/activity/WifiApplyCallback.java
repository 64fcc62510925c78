package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The router took the Wi-Fi settings: a phone on the edited network joins it under its new name
 * and password, and the settings are loaded again. A refusal shows the error's message.
 */
class WifiApplyCallback implements ApiCallback {
    final CloudWlanHostSettings activity;

    WifiApplyCallback(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(R.string.wlan_settings_doing_success);
                if (activity.connectedToCurrent) {
                    activity.connectToWifi();
                }
                activity.requestWifiInfo();
            }
        });
    }

    @Override
    public void onFailure(final RequestError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error.code));
            }
        });
    }
}
