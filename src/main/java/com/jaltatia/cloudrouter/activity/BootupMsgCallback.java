package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * With bootup messages waiting: the new-app bootup message is renewed for the version the cloud
 * names, and an app update is marked when that version is newer than the installed one.
 */
class BootupMsgCallback implements ApiCallback {
    final WelcomeTPLINKActivity activity;

    BootupMsgCallback(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object versionCode) {
        MainApplication.getPushManager().resetNewAppBootup();
        PreferenceHelper.setHasAppUpdate((Integer) versionCode > AppUtil.getAppVersionCode(activity));
    }
}
