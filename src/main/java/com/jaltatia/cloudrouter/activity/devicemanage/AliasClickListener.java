/*
 * Opens the rename dialog seeded with the client's current hostname; a tap before a client record
 * is loaded does nothing.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class AliasClickListener implements View.OnClickListener {
    final TerminalInfoActivity activity;

    AliasClickListener(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.host != null) {
            activity.showAliasDialog(null, activity.host.hostname);
        }
    }
}
