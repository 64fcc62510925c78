package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The refresh row checks for a newer firmware: the router fetches its details from the cloud,
 * then the check's state is asked until it is done.
 */
class FreshFirmwareClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity this$0;

    FreshFirmwareClickListener(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.currentState = 1;
        this$0.requestFirmwareDownload();
    }
}
