package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the LAN settings screen: leaves as the back key does (not while loading).
 */
class LanSettingsBackListener implements View.OnClickListener {
    final CloudLanSettings this$0;

    LanSettingsBackListener(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
