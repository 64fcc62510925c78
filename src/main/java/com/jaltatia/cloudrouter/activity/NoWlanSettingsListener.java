package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Closes the no-Wi-Fi warning and opens the system's Wi-Fi settings.
 */
class NoWlanSettingsListener implements View.OnClickListener {
    final RouterSelectActivity activity;

    NoWlanSettingsListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.noWlanWarningDialog.dismiss();
        activity.openWifiSettings();
    }
}
