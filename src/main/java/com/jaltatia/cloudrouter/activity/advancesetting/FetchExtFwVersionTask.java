/*
 * Makes one blocking query, on a worker thread, for the status of an extender's firmware version
 * fetch. The result code is posted to FetchExtFwVersionResultTask on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

class FetchExtFwVersionTask implements Runnable {

    final RouterCheckFwVersionHostAndExtActivity activity;
    final int position;

    FetchExtFwVersionTask(RouterCheckFwVersionHostAndExtActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        final int result = RouterSettingsApi.queryStartGetExtFwVersionStatus();
        activity.runOnUiThread(new FetchExtFwVersionResultTask(this, result));

    }
}
