package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The error panel of the LAN settings screen: loads the settings again.
 */
class LanSettingsRetryListener implements View.OnClickListener {
    final CloudLanSettings this$0;

    LanSettingsRetryListener(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.errorView.hide();
        this$0.onSetupFinished();
    }
}
