/*
 * Callback for saving one band's Wi-Fi options. Success returns the edited entity and the band
 * type to the opening screen as an OK result, then finishes. Failure keeps the screen open and
 * shows a toast. Both paths run on the UI thread because they touch views and the activity.
 */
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
    final CloudWlanHostSettingsOptions activity;

    WlanSettingsCallback(CloudWlanHostSettingsOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(R.string.wlan_settings_doing_success);
                Intent result = new Intent();
                result.putExtra("wifi", activity.editedEntity);
                result.putExtra("wifitype", activity.wifiType);
                // setResult comes before finish so that the result is delivered when the screen
                // closes.
                activity.setResult(CloudWlanHostSettingsOptions.RESULT_OK, result);
                activity.finish();
            }
        });
    }

    @Override
    public void onFailure(final RequestError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen stays open on failure, so the user can try the save again.
                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error.code));
            }
        });
    }
}
