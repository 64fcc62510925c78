package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

/**
 * A tap on the error view loads the list again.
 */
class CloudDeviceRetryClickListener implements View.OnClickListener {
    final CloudDeviceActivity activity;

    CloudDeviceRetryClickListener(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.errorView.hide();
        activity.loadingView.startLoading(activity);
        activity.loadDevices(false);
    }
}
