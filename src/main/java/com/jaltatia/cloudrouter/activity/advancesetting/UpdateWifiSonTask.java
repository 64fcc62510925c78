/*
 * Sends the upgrade request for one extender on a worker thread. ShowCheckDialogTask first opens
 * the check dialog and marks the row, then the blocking request runs. UpdateWifiSonResultTask
 * handles the result code on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class UpdateWifiSonTask implements Runnable {

    final RouterCheckFwVersionHostAndExtActivity activity;
    final int position;
    /**
     * Passed on to checkLastAndUpdate as needUpdateHost to decide whether the host is upgraded
     * after the last extender.
     */
    final boolean flag;
    final SingleInstanceDialog dialog;

    UpdateWifiSonTask(RouterCheckFwVersionHostAndExtActivity activity, int position, boolean flag, SingleInstanceDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ShowCheckDialogTask(this));
        final int result = RouterSettingsApi.upgradeExtender(activity.extList.get(position).idx, activity.extList.get(position).lmac);
        activity.runOnUiThread(new UpdateWifiSonResultTask(this, result));
    }
}
