/*
 * Runnable that makes the device activity's list adapter redraw its rows from its current data.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

class NotifyDataChangedRunnable implements Runnable {
    final CloudDeviceActivity activity;

    NotifyDataChangedRunnable(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
