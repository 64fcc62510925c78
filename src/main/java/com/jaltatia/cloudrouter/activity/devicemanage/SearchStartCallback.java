/*
 * Handles the router's reply to the scan start on the UI thread, where the search flags and timers
 * are read and set.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.util.AppUtil;

import java.util.Timer;

/**
 * Once the router has started its scan, polls the scan's result and arms the search timeout; a
 * refused start shows the fail layout.
 */
class SearchStartCallback extends AbstractApiCallback<Object> {
    final HyFiSearchActivity activity;

    SearchStartCallback(HyFiSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(final ApiResponse<Object> response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A reply that arrives after the search was ended, by timeout or by the user, is
                // dropped, so no timers are armed for it.
                if (!activity.searching) {
                    return;
                }
                if (response.error.code != 0) {
                    activity.stopSearch();
                    activity.showFailLayout();
                    return;
                }
                // The first poll runs at once, then one runs per refresh interval.
                activity.searchTimer = new Timer();
                activity.searchTimer.schedule(new SearchPollTask(activity), 0, AppUtil.getRefreshInterval());
                activity.timeoutTimer = new Timer();
                // The timeout is in milliseconds; 1000L keeps the product a long, so
                // timeoutSeconds 60 gives 60000 ms.
                activity.timeoutTimer.schedule(new SearchTimeoutTask(activity), activity.timeoutSeconds * 1000L);
            }
        });
    }
}
