/*
 * Retry button of the DHCP settings screen: it puts the screen back into its loading state and
 * then calls onSetupFinished to start the load again.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The retry page: loads the settings again.
 */
class DhcpSettingsRetryListener implements View.OnClickListener {
    final CloudDHCPSettings activity;

    DhcpSettingsRetryListener(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // State 4 hides the error view and starts the loading view before the new request begins.
        activity.showSettingsState(4);
        activity.onSetupFinished();
    }
}
