package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The unblock button: the router lets this client on the network again.
 */
class HostInfoUnblockListener implements View.OnClickListener {
    final HostInfoBlockedActivty activity;

    HostInfoUnblockListener(HostInfoBlockedActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hostInfo.blocked = 0;
        new HostInfoUpdateTask(activity).start();
    }
}
