/*
 * Logout button of the bound-device list. The cloud logout and the stop broadcast run on a pooled
 * background thread, and only after both does the screen's own logout run on the UI thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Signs the account out of the cloud, stops the push services and returns to the login.
 */
class ExitClickListener implements View.OnClickListener {
    final CloudBindDeviceListViewActivity activity;

    ExitClickListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The email is read on the tapping thread before the task is queued, so the task signs out
        // the account that was current at the tap.
        final String username = PreferenceHelper.getUserEmail();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CloudApi.logoutAccount(username);
                MainApplication.sendStopServiceBroadcast();
                // activity.logout works on the screen, so it is posted back to the UI thread after
                // the cloud call returns, whatever that call's outcome.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.logout();
                    }
                });
            }
        });
    }
}
