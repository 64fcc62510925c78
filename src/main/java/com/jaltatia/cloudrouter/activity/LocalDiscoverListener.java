package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.SdkCallback;

import java.util.ArrayList;

/**
 * Shows the routers that answered the LAN discovery, or the no-router view when none did (a
 * failed discovery counts as none).
 */
class LocalDiscoverListener implements SdkCallback<ArrayList<RouterDiscoverDatagram>> {
    final RouterSelectActivity activity;

    LocalDiscoverListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final ArrayList<RouterDiscoverDatagram> result) {
        // Discovery answers on a pool thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.devices = result == null ? new ArrayList<RouterDiscoverDatagram>() : result;
                activity.deviceAdapter.notifyDataSetChanged();
                activity.pullRefreshView.stopRefresh();
                if (activity.devices.size() == 0) {
                    activity.showNoDeviceView();
                } else {
                    activity.showDeviceListView();
                }
            }
        });
    }
}
