package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The error panel of the Wi-Fi settings screen: hides it and loads the settings again.
 */
class ErrorRetryListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    ErrorRetryListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorLayout.setVisibility(View.GONE);
        activity.requestWifiInfo();
    }
}
