package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Save of the Wi-Fi settings: reads the router's current settings back first (submitWlanUpdate);
 * WifiSaveCallback then checks and applies what is on screen.
 */
class TitleBarSaveListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    TitleBarSaveListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.submitWlanUpdate();
    }
}
