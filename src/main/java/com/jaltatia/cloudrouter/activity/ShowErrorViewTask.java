/*
 * Puts the device list screen in its error state: loading stops and the empty view is removed, so
 * the error view is the only panel left.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

class ShowErrorViewTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    ShowErrorViewTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        activity.emptyView.setVisibility(View.GONE);
        activity.errorView.show();
    }
}
