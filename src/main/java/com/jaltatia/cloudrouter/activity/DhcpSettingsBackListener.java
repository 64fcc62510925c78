package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: as the back key (ignored while loading).
 */
class DhcpSettingsBackListener implements View.OnClickListener {
    final CloudDHCPSettings activity;

    DhcpSettingsBackListener(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
