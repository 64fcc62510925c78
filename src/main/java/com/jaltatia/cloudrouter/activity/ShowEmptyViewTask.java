/*
 * Puts the device list screen in its empty state: the error view is hidden first, so the empty
 * view is the one panel shown.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

class ShowEmptyViewTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    ShowEmptyViewTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorView.hide();
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
