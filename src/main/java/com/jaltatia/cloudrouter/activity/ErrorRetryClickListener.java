package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * A tap on the error view loads the list again.
 */
class ErrorRetryClickListener implements View.OnClickListener {
    final CloudBindDeviceListViewActivity activity;

    ErrorRetryClickListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showLoadingView();
        activity.loadTask.run();
    }
}
