package com.jaltatia.cloudrouter.activity;

/**
 * Reloads the plugin's row into the plugin details.
 */
class RefreshUiRunnable implements Runnable {
    final MarketAppInfoActivity activity;

    RefreshUiRunnable(MarketAppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadAppInfo();
    }
}
