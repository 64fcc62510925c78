/*
 * On success, compares the reported version code with the installed app's. Only a higher code
 * copies the stored version name and log into the activity and shows the update dialog on the UI
 * thread.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.ApiCallback;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Offers the update dialog when the cloud names a newer app version than the installed one.
 */
class UpdateCheckCallback implements ApiCallback {
    final WelcomeTPLINKActivity activity;

    UpdateCheckCallback(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object versionCode) {
        // The cast expects an Integer result. An equal or lower code does nothing.
        if ((Integer) versionCode > AppUtil.getAppVersionCode(activity)) {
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
