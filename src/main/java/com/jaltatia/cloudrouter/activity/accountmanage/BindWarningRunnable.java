/*
 * Failure step of the bind flow. It shows the bind-failed text in accountWarning, the same view
 * that the input notices use.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

class BindWarningRunnable implements Runnable {
    final CloudAccountManageBindDeviceActivity activity;

    BindWarningRunnable(CloudAccountManageBindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewUtils.setNoticeResText(activity, activity.accountWarning, R.string.device_bind_failed);
    }
}
