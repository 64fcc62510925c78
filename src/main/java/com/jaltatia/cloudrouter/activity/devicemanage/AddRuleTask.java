/*
 * Background job that sends a new time rule for the host to the router, then hands the result code
 * to AddRuleResult on the UI thread. SaveClickListener runs it on SingleThreadPool's executor and
 * also installs it as the confirm action of the retry dialog, so it can run more than once.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class AddRuleTask implements Runnable {
    final SaveClickListener saveListener;
    final ProcessDialog progressDialog;
    final SingleInstanceDialog confirmDialog;

    AddRuleTask(SaveClickListener saveListener,ProcessDialog progressDialog,SingleInstanceDialog confirmDialog) {
        this.saveListener = saveListener;
        this.progressDialog= progressDialog;
        this.confirmDialog=confirmDialog;
    }

    public void run() {
        saveListener.activity.showDialog(this.progressDialog);
        // This is a blocking call. The MAC has its dashes stripped and its letters upper-cased, so
        // "0a-1b" is sent as "0A1B".
        final int resultCode = RouterSettingsApi.addPlanRule(saveListener.activity.rule, saveListener.activity.validIndex, saveListener.activity.hostInfo.mac.replace("-", "").toUpperCase());
        // If the screen is closing, the code is dropped and nothing is posted.
        if (saveListener.activity == null || saveListener.activity.isFinishing()) return;
        saveListener.activity.dismissDialog(this.progressDialog);
        saveListener.activity.activity.runOnUiThread(new AddRuleResult(this,resultCode));
    }
}
