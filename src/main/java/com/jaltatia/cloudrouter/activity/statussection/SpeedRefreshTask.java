/*
 * Queries host info in the background. postUiUpdateB runs only when the code is zero, so a failure
 * leaves the speed row with its last values.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Fetches the clients' traffic for the speed row.
 */
class SpeedRefreshTask implements Runnable {
    final TPRouterStatusActivity activity;

    SpeedRefreshTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (RouterSettingsApi.queryHostInfo() == 0) {
            activity.postUiUpdateB();
        }
    }
}
