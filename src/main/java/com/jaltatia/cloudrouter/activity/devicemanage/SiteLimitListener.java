package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

/**
 * Opens TerminalSiteLimitActivity for this client, passed on as the "host" extra.
 */
class SiteLimitListener implements View.OnClickListener {
    final TerminalInfoActivity activity;

    SiteLimitListener(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, TerminalSiteLimitActivity.class);
        intent.putExtra("host", activity.host);
        activity.startActivity(intent);
    }
}
