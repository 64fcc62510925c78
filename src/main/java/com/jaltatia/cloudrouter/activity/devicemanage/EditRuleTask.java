/*
 * Background job that sends the edited rule, found at ruleIndex, to the router and posts the code
 * to EditRuleResult on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class EditRuleTask implements Runnable {
    final SaveClickListener saveListener;
    final ProcessDialog progressDialog;
    final SingleInstanceDialog confirmDialog;

    EditRuleTask(SaveClickListener saveListener,ProcessDialog progressDialog,SingleInstanceDialog confirmDialog) {
        this.saveListener = saveListener;
        this.progressDialog= progressDialog;
        this.confirmDialog=confirmDialog;
    }

    public void run() {
        saveListener.activity.showDialog(this.progressDialog);
        // The MAC is normalised as in AddRuleTask: dashes are removed and letters upper-cased.
        final int resultCode = RouterSettingsApi.setPlanRule(saveListener.activity.rule, saveListener.activity.ruleIndex, saveListener.activity.validIndex, saveListener.activity.hostInfo.mac.replace("-", "").toUpperCase());

        if (saveListener.activity == null|| saveListener.activity.isFinishing()) return;
        // Unlike AddRuleTask, the progress dialog is not dismissed here; EditRuleResult or the
        // verify step closes it.
        saveListener.activity.activity.runOnUiThread(new EditRuleResult(this,resultCode));
    }
}
