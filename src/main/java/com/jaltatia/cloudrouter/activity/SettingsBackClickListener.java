package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of a time rule: leaves without saving.
 */
class SettingsBackClickListener implements View.OnClickListener {
    final HostInternetLimitSettingsActivity activity;

    SettingsBackClickListener(HostInternetLimitSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
