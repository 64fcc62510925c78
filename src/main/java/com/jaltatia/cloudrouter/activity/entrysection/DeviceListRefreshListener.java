/*
 * Turns a pull-to-refresh gesture into a device-list reload by running the activity's
 * refreshRunnable directly on the calling thread, without posting it.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.widget.PullRefreshView;

class DeviceListRefreshListener implements PullRefreshView.OnRefreshListener {
    final CloudDeviceActivity activity;

    DeviceListRefreshListener(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        activity.refreshRunnable.run();
    }
}
