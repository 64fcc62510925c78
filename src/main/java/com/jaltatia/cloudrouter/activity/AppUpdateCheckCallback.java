package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Marks an app update as available when the cloud names a newer version than the installed one.
 */
class AppUpdateCheckCallback implements ApiCallback {
    final WelcomeTPLINKActivity activity;

    AppUpdateCheckCallback(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object versionCode) {
        PreferenceHelper.setHasAppUpdate((Integer) versionCode > AppUtil.getAppVersionCode(activity));
    }
}
