package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * With bootup messages waiting: the new-app bootup message is renewed for the version the cloud
 * names, and an app update is marked when that version is newer than the installed one.
 */
class BootupMsgCallback extends AbstractApiCallback<Object> {
    final WelcomeTPLINKActivity activity;

    BootupMsgCallback(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<Object> response) {
        if (response.error.code == 0) {
            MainApplication.getPushManager().resetNewAppBootup();
            PreferenceHelper.setHasAppUpdate(PreferenceHelper.getAppVersionCode(0) > AppUtil.getAppVersionCode(activity));
        }
    }
}
