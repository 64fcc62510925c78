package com.jaltatia.cloudrouter.activity;

/**
 * Redraws the list with the LAN router at position as now known.
 */
class RouterStatusTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;
    final int position;

    RouterStatusTask(CloudBindDeviceListViewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.refreshList();
        activity.adapter.notifyDataSetChanged();
    }
}
