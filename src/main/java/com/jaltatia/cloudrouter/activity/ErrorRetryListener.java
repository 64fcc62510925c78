package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The error panel of the Wi-Fi settings screen: hides it and loads the settings again.
 */
class ErrorRetryListener implements View.OnClickListener {
    final CloudWlanHostSettings this$0;

    ErrorRetryListener(CloudWlanHostSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.errorLayout.setVisibility(View.GONE);
        this$0.requestWifiInfo();
    }
}
