package com.jaltatia.cloudrouter.activity;

/**
 * Runs on the UI thread after the router took the new limits: the screen closes.
 */
class BandwidthUpdateRunnable implements Runnable {
    final HostInfoBandwidthActivity activity;

    BandwidthUpdateRunnable(HostInfoBandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
