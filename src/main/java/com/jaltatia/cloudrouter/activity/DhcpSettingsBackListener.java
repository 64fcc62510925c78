package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: as the back key (ignored while loading).
 */
class DhcpSettingsBackListener implements View.OnClickListener {
    final CloudDHCPSettings this$0;

    DhcpSettingsBackListener(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
