/*
 * Wires the info screen's bandwidth entry to the limit editor.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

/**
 * Opens TerminalBandwidthActivity for this client, passed on as the "host" extra.
 */
class BandwidthLimitListener implements View.OnClickListener {
    final TerminalInfoActivity activity;

    BandwidthLimitListener(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, TerminalBandwidthActivity.class);
        // The record under the "host" key is the one this screen shows, which is null when no
        // record was loaded.
        intent.putExtra("host", activity.host);
        activity.startActivity(intent);
    }
}
