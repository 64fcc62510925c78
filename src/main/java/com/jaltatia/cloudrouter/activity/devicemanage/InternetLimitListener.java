/*
 * Wires the info screen's internet time entry to the time limit editor.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

/**
 * Opens TerminalTimeLimitActivity for this client, passed on as the "host" extra.
 */
class InternetLimitListener implements View.OnClickListener {
    final TerminalInfoActivity activity;

    InternetLimitListener(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, TerminalTimeLimitActivity.class);
        // As with the bandwidth entry, the record is null here when the screen has not loaded one.
        intent.putExtra("host", activity.host);
        activity.startActivity(intent);
    }
}
