package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The error page's retry reads the running firmware again.
 */
class FirmwareRetryClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity activity;

    FirmwareRetryClickListener(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorView.hide();
        activity.onSetupFinished();
    }
}
