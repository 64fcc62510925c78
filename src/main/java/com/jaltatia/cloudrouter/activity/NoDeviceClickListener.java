package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * A tap on the no-router view searches again.
 */
class NoDeviceClickListener implements View.OnClickListener {
    final RouterSelectActivity activity;

    NoDeviceClickListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkNetworkAndScan();
    }
}
