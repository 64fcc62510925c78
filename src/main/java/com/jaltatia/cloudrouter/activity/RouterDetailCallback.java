package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.SdkCallback;

/**
 * Keeps whether the LAN router at position has an admin password, then shows it.
 */
class RouterDetailCallback implements SdkCallback<Integer> {
    final CloudBindDeviceListViewActivity activity;
    final int position;

    RouterDetailCallback(CloudBindDeviceListViewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResult(Integer initialized) {
        activity.routerList.get(position).initialized = initialized;
        activity.showRouterStatus(position);
    }
}
