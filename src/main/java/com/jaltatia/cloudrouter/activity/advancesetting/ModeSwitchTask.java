/*
 * Background job, started on SingleThreadPool by switchCapacity, that asks the router to generate
 * a LAN address for the requested capacity (1 for high, 0 for normal). Unless the activity is
 * finishing, it posts a ModeSwitchResult carrying the returned code to the UI thread. The same
 * instance is also the retry dialog's confirm action, so a retry repeats the whole request.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class ModeSwitchTask implements Runnable {
    final boolean applyNow;
    final RouterDHCPSettingsActivity activity;
    final boolean high;
    final SingleInstanceDialog dialog;

    ModeSwitchTask(RouterDHCPSettingsActivity dhcpSettingsActivity, boolean isHigh, boolean applyNow2, SingleInstanceDialog dlg) {
        this.activity = dhcpSettingsActivity;
        this.high = isHigh;
        this.applyNow = applyNow2;
        this.dialog = dlg;
    }

    @Override
    public void run() {
        int result = RouterSettingsApi.generateMassiveStaCapacityIp(this.high ? 1 : 0);
        // Once the screen is finishing, nothing is posted and the result is dropped.
        if (!this.activity.isFinishing()) {
            this.activity.activity.runOnUiThread(new ModeSwitchResult(this, result));
        }
    }
}
