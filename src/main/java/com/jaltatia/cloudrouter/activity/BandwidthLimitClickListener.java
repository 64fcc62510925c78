/*
 * Starts HostInfoBandwidthActivity with the current client under the "host" extra. That is the key
 * the bandwidth screen must read it from.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the client's bandwidth limits.
 */
class BandwidthLimitClickListener implements View.OnClickListener {
    final HostInfoActivity activity;

    BandwidthLimitClickListener(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HostInfoBandwidthActivity.class).putExtra("host", activity.hostInfo));
    }
}
