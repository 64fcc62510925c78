package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the LAN settings screen: leaves as the back key does (not while loading).
 */
class LanSettingsBackListener implements View.OnClickListener {
    final CloudLanSettings activity;

    LanSettingsBackListener(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
