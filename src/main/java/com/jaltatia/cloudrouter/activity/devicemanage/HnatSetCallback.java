/*
 * Worker step of the rule list screen for switching HNAT; it blocks on the router call, then
 * handles the result on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Turns HNAT on or off. Once it is off, the time-limit rules open; -1 shows the dialog whose
 * confirm runs this task again.
 */
class HnatSetCallback implements Runnable {
    final RuleItemsActivity activity;
    final ProcessDialog progressDialog;
    final boolean on;
    final SingleInstanceDialog confirmDialog;

    HnatSetCallback(RuleItemsActivity activity, ProcessDialog progressDialog, boolean on, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.on = on;
        this.confirmDialog = confirmDialog;
    }

    public void run() {
        activity.showDialog(progressDialog);
        final int ec = RouterSettingsApi.setHnatEnable(on);
        // Closed before the result is posted, so the progress dialog is gone on every outcome.
        activity.dismissDialog(progressDialog);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (ec == 0) {
                    // hnatOn follows the router only after it accepts the change; a refused change
                    // keeps the old value.
                    activity.hnatOn = on;
                    // Switching on only records the new state and opens nothing.
                    if (!on) {
                        activity.startActivity(new Intent(activity, RuleItemsTimeActivity.class));
                    }
                } else if (ec == -1) {
                    confirmDialog.show();
                } else {
                    // Error codes other than 0 and -1 show a toast and keep the screen as it was.
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                }
            }
        });
    }
}
