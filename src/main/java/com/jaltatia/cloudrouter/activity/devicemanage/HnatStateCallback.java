/*
 * Worker step that loads the rule list screen's HNAT flag, blocking on the router query.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Reads whether HNAT is on. A failed read shows the dialog whose confirm runs this task again.
 */
class HnatStateCallback implements Runnable {
    final RuleItemsActivity activity;
    final ProcessDialog progressDialog;
    final SingleInstanceDialog confirmDialog;

    HnatStateCallback(RuleItemsActivity activity, ProcessDialog progressDialog, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.confirmDialog = confirmDialog;
    }

    public void run() {
        activity.showDialog(progressDialog);
        int ec = RouterSettingsApi.queryHnatMain();
        if (ec == 0) {
            // The enable field is read only after the query succeeds; 1 means on, and any other
            // value, for example 0 or 2, counts as off.
            activity.hnatOn = MainApplication.getRouterComm().getSlpIntValue("hnat", "main", "enable").getIntValue() == 1;
        }
        activity.dismissDialog(progressDialog);
        // Unlike the set task, every nonzero code brings up the retry prompt, and hnatOn keeps its
        // earlier value.
        if (ec != 0) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    confirmDialog.show();
                }
            });
        }
    }
}
