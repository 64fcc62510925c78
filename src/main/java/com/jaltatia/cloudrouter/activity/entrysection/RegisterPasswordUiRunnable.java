package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;

import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * From the setup guide (bind type 1) the program goes on to the tabs; otherwise to the cloud
 * device list.
 */
class RegisterPasswordUiRunnable implements Runnable {
    final RegisterCloudPasswordActivity activity;

    RegisterPasswordUiRunnable(RegisterCloudPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.bindType == 1) {
            AppUtil.restartInitAppType4(activity);
        } else {
            activity.startActivity(new Intent(activity, CloudDeviceActivity.class));
            activity.finish();
        }
    }
}
