package com.jaltatia.cloudrouter.activity.entrysection;

/**
 * Loads the list again as a manual refresh.
 */
class RefreshDevicesRunnable implements Runnable {
    final CloudDeviceActivity activity;

    RefreshDevicesRunnable(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadDevices(true);
    }
}
