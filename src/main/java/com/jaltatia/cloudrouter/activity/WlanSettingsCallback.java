package com.jaltatia.cloudrouter.activity;

import android.content.Intent;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.api.RequestError;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The router saved the band options: the screen hands the edited settings back under "wifi" (the
 * band under "wifitype") and closes; a refusal shows the error's message.
 */
class WlanSettingsCallback implements ApiCallback {
    final CloudWlanHostSettingsOptions this$0;

    WlanSettingsCallback(CloudWlanHostSettingsOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onSuccess(Object data) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(R.string.wlan_settings_doing_success);
                Intent result = new Intent();
                result.putExtra("wifi", this$0.editedEntity);
                result.putExtra("wifitype", this$0.wifiType);
                this$0.setResult(CloudWlanHostSettingsOptions.RESULT_OK, result);
                this$0.finish();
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
