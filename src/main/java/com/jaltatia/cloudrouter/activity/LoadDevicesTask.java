/*
 * Runnable that calls the static CloudBindDeviceListViewActivity.loadDevices for its activity with
 * false as the flag.
 */
package com.jaltatia.cloudrouter.activity;

class LoadDevicesTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    LoadDevicesTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudBindDeviceListViewActivity.loadDevices(activity, false);
    }
}
