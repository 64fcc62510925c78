package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The error panel of the LAN settings screen: loads the settings again.
 */
class LanSettingsRetryListener implements View.OnClickListener {
    final CloudLanSettings activity;

    LanSettingsRetryListener(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorView.hide();
        activity.onSetupFinished();
    }
}
