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
    final CloudWlanHostSettings this$0;

    WifiApplyCallback(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(R.string.wlan_settings_doing_success);
                if (this$0.connectedToCurrent) {
                    this$0.connectToWifi();
                }
                this$0.requestWifiInfo();
            }
        });
    }

    @Override
    public void onFailure(final RequestError error) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error.code));
            }
        });
    }
}
