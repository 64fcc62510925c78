package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The retry page: loads the settings again.
 */
class DhcpSettingsRetryListener implements View.OnClickListener {
    final CloudDHCPSettings this$0;

    DhcpSettingsRetryListener(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.showSettingsState(4);
        this$0.onSetupFinished();
    }
}
