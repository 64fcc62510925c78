package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of the internet time rules.
 */
class InternetLimitBackClickListener implements View.OnClickListener {
    final HostInternetLimitActivity activity;

    InternetLimitBackClickListener(HostInternetLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
