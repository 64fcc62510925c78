package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the Wi-Fi settings screen: leaves as the back key does (not while loading).
 */
class WlanSettingsBackListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    WlanSettingsBackListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
