package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.SdkCallback;

/**
 * Keeps what the chosen router answered to the connect (1: it has an admin password, 2: it has
 * none yet) and lets the handler open the matching page.
 */
class DeviceConnectCallback implements SdkCallback<Integer> {
    final RouterSelectActivity activity;

    DeviceConnectCallback(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Integer initialized) {
        int status = initialized == 1 ? 1 : 2;
        RouterSelectActivity.deviceStatusMap.put(activity.selectedDevice.mac, status);
        activity.refreshHandler.sendEmptyMessage(status == 1 ? 4 : 5);
    }
}
