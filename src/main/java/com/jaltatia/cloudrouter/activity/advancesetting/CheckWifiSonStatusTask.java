/*
 * Asks the router, on a worker thread, to fetch the firmware version of the extender at this
 * position, using its idx and lmac. The result code is then posted to CheckWifiSonStatusResultTask
 * on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

class CheckWifiSonStatusTask implements Runnable {

    final RouterCheckFwVersionHostAndExtActivity activity;
    final int position;

    CheckWifiSonStatusTask(RouterCheckFwVersionHostAndExtActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        final int result = RouterSettingsApi.startGetExtFwVersion(activity.extList.get(position).idx, activity.extList.get(position).lmac);
        activity.runOnUiThread(new CheckWifiSonStatusResultTask(this, result));

    }
}
