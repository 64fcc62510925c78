/*
 * Turns relay for the activity's wanIndexRelay on or off. It shows loading, calls
 * setWdsSetIpImmediate with the enable flag, and posts a SaveResultRunnable with the code to the
 * UI thread. That runnable uses enable to decide whether the retry handler starts.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class SaveTask implements Runnable {

    final RouterNetSettingsTypeActivity activity;
    final boolean enable;
    final SingleInstanceDialog confirmDialog;

    SaveTask(RouterNetSettingsTypeActivity activity, boolean enable, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.enable = enable;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void run() {
        activity.showLoading();
        final int resultCode = RouterSettingsApi.setWdsSetIpImmediate(activity.wanIndexRelay, enable);
        activity.activity.runOnUiThread(new SaveResultRunnable(this, resultCode));
    }
}
