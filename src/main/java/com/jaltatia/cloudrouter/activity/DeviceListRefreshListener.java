/*
 * When the bound-device list is pulled down, runs the screen's refresh task, the same task that
 * handler message 1 runs.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.PullRefreshView;

class DeviceListRefreshListener implements PullRefreshView.OnRefreshListener {
    final CloudBindDeviceListViewActivity activity;

    DeviceListRefreshListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        activity.refreshTask.run();
    }
}
