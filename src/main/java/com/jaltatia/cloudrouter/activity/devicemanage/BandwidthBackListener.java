/*
 * Closes the bandwidth screen without sending the entered limits, so the client's stored limits
 * stay as loaded.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class BandwidthBackListener implements View.OnClickListener {
    final TerminalBandwidthActivity activity;

    BandwidthBackListener(TerminalBandwidthActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
