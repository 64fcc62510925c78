/*
 * Pull-to-refresh action of the bound device list: it reloads the devices through the activity's
 * static loader.
 */
package com.jaltatia.cloudrouter.activity;

/**
 * Loads the list again as a pull-to-refresh.
 */
class RefreshDevicesTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    RefreshDevicesTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudBindDeviceListViewActivity.loadDevices(activity, true);
    }
}
