package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the Wi-Fi settings screen: leaves as the back key does (not while loading).
 */
class WlanSettingsBackListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    WlanSettingsBackListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.onBackPressed();
    }
}
