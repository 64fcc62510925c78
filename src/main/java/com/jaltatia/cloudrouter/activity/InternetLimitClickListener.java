/*
 * Click handler held by the host info screen: each tap starts HostInternetLimitActivity with the
 * screen's current hostInfo put under the "host" extra.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the client's internet time rules.
 */
class InternetLimitClickListener implements View.OnClickListener {
    final HostInfoActivity activity;

    InternetLimitClickListener(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HostInternetLimitActivity.class).putExtra("host", activity.hostInfo));
    }
}
