package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Asks the router to look for new devices; when it refuses, the search ends with the fail layout.
 */
class StartSearchTask implements Runnable {
    final WifiSonSearchActivity activity;

    StartSearchTask(WifiSonSearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (RouterSettingsApi.startScanExt() != 0) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.stopSearching();
                    activity.showFailLayout();
                }
            });
        }
    }
}
