package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Opens the WAN rate picker through the screen's jumpAction.
 */
class StaticWanRateClickListener implements View.OnClickListener {
    final CloudWanSettingsStaticOptions activity;

    StaticWanRateClickListener(CloudWanSettingsStaticOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jumpAction(v);
    }
}
