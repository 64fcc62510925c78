package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of the bandwidth limit screen: leaves without saving.
 */
class BandwidthBackClickListener implements View.OnClickListener {
    final HostInfoBandwidthActivity activity;

    BandwidthBackClickListener(HostInfoBandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
