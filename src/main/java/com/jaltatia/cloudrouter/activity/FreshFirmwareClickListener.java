package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The refresh row checks for a newer firmware: the router fetches its details from the cloud,
 * then the check's state is asked until it is done.
 */
class FreshFirmwareClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity activity;

    FreshFirmwareClickListener(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentState = 1;
        activity.requestFirmwareDownload();
    }
}
