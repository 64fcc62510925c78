package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Marks an app update as available when the cloud names a newer version than the installed one.
 */
class AppUpdateCheckCallback extends AbstractApiCallback<Object> {
    final WelcomeTPLINKActivity activity;

    AppUpdateCheckCallback(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<Object> response) {
        if (response.error.code == 0) {
            PreferenceHelper.setHasAppUpdate(PreferenceHelper.getAppVersionCode(0) > AppUtil.getAppVersionCode(activity));
        }
    }
}
