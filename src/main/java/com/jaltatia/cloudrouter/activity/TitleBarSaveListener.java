package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save of the Wi-Fi settings: reads the router's current settings back first (submitWlanUpdate);
 * WifiSaveCallback then checks and applies what is on screen.
 */
class TitleBarSaveListener implements View.OnClickListener {
    final CloudWlanHostSettings activity;

    TitleBarSaveListener(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitWlanUpdate();
    }
}
