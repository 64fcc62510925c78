/*
 * When the router selection list is pulled down, runs the screen's network check and scan again;
 * the pulled view argument is not used.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.widget.PullRefreshView;

/**
 * Pulling the list down searches again.
 */
class DeviceRefreshListener implements PullRefreshView.OnRefreshListener {
    final RouterSelectActivity activity;

    DeviceRefreshListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        activity.checkNetworkAndScan();
    }
}
