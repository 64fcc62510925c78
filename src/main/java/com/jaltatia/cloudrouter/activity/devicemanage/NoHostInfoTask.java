package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;

/**
 * Without a client record the screen says so and offers no action on the client.
 */
class NoHostInfoTask implements Runnable {
    final TerminalInfoActivity activity;

    NoHostInfoTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.getTitleView().setText(R.string.host_info_none);
        activity.hideViews(activity.speedLayout, activity.blockButton, activity.bandwidthLimitButton, activity.internetLimitButton);
    }
}
