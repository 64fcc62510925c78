package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.R;

/**
 * A load that has not finished in time ends the loading state and shows the timeout.
 */
class LoadTimeoutRunnable implements Runnable {
    final CloudDeviceActivity activity;

    LoadTimeoutRunnable(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
        activity.refreshView.stopRefresh();
        activity.errorView.showErrorCode(activity, R.string.cloud_device_load_timeout);
        activity.errorView.show();
    }
}
