package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Opens the list of routers this app can manage.
 */
class CheckDevicesClickListener implements View.OnClickListener {
    final RouterSelectActivity activity;

    CheckDevicesClickListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openAvailableDevicesList();
    }
}
