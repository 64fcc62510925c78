package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Offers the update dialog when the cloud names a newer app version than the installed one.
 */
class UpdateCheckCallback extends AbstractApiCallback<Object> {
    final WelcomeTPLINKActivity activity;

    UpdateCheckCallback(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<Object> response) {
        if (response.error.code == 0 && PreferenceHelper.getAppVersionCode(0) > AppUtil.getAppVersionCode(activity)) {
            activity.updateVersion = PreferenceHelper.getAppVersionName();
            activity.updateMessage = PreferenceHelper.getAppVersionLog();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showUpdateDialog();
                }
            });
        }
    }
}
