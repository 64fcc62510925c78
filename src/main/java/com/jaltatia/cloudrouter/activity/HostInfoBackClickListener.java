package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title bar back button of the client details.
 */
class HostInfoBackClickListener implements View.OnClickListener {
    final HostInfoActivity activity;

    HostInfoBackClickListener(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
