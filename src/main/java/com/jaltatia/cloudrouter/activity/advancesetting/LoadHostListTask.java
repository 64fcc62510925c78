/*
 * Queries the router on a worker thread for its connected extenders and posts the result code to
 * LoadHostListResultTask. flag decides whether the firmware check starts afterwards, and
 * confirming dialog reruns this task.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class LoadHostListTask implements Runnable {

    final RouterCheckFwVersionHostAndExtActivity activity;
    final boolean flag;
    final SingleInstanceDialog dialog;

    LoadHostListTask(RouterCheckFwVersionHostAndExtActivity activity, boolean flag, SingleInstanceDialog dialog) {
        this.activity = activity;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final int result = RouterSettingsApi.queryConnectedExt();
        activity.runOnUiThread(new LoadHostListResultTask(this, result));
    }
}
