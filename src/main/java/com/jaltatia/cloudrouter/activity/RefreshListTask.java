/*
 * Makes the device list adapter redraw from its current data. Adapters must be notified on the UI
 * thread.
 */
package com.jaltatia.cloudrouter.activity;

class RefreshListTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;

    RefreshListTask(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
