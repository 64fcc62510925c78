package com.jaltatia.cloudrouter.activity.devicemanage;

import java.util.TimerTask;

/**
 * Ends a search that found nothing within the timeout and shows the timeout layout.
 */
class SearchTimeoutTask extends TimerTask {
    final HyFiSearchActivity activity;

    SearchTimeoutTask(HyFiSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.searching) {
                    activity.stopSearch();
                    activity.showTimeoutLayout();
                }
            }
        });
    }
}
