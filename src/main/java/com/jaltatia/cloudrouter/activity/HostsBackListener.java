package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of the blocked clients' list: leaves the list.
 */
class HostsBackListener implements View.OnClickListener {
    final HostBlockedList activity;

    HostsBackListener(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
