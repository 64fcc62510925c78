/*
 * Retries the device list from the empty view: hides it, starts the loading view and calls
 * loadDevices(false), the same call the error-view retry makes.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

/**
 * A tap on the empty view loads the list again.
 */
class CloudDeviceEmptyClickListener implements View.OnClickListener {
    final CloudDeviceActivity activity;

    CloudDeviceEmptyClickListener(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.emptyView.setVisibility(View.GONE);
        activity.loadingView.startLoading(activity);
        activity.loadDevices(false);
    }
}
