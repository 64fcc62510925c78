package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The error page's retry reads the running firmware again.
 */
class FirmwareRetryClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity this$0;

    FirmwareRetryClickListener(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.errorView.hide();
        this$0.onSetupFinished();
    }
}
