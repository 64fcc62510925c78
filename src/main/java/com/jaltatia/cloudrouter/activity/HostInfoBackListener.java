package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of the blocked client's details: leaves without saving.
 */
class HostInfoBackListener implements View.OnClickListener {
    final HostInfoBlockedActivty activity;

    HostInfoBackListener(HostInfoBlockedActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
