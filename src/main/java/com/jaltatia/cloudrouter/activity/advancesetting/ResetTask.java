/*
 * Sends the system-mode change. It shows loading and calls setLanIpWithSysMode with the given
 * mode. It then posts a ResetResultRunnable with the returned code to the UI thread, which writes
 * mode back to the activity on success.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class ResetTask implements Runnable {

    final int mode;
    final RouterNetSettingsTypeActivity activity;
    final SingleInstanceDialog confirmDialog;

    ResetTask(RouterNetSettingsTypeActivity activity, int mode, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.mode = mode;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void run() {
        activity.showLoading();
        final int resultCode = RouterSettingsApi.setLanIpWithSysMode(mode);
        activity.activity.runOnUiThread(new ResetResultRunnable(this, resultCode));
    }
}
