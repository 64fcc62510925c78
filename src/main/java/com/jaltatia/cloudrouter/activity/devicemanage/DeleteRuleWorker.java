/*
 * Deletes one plan rule on the executor thread. It shows the loading dialog and turns the rule's
 * list position into the router's instance index. It then calls the delete API with the host MAC
 * and hands the result code to a DeleteResultHandler on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class DeleteRuleWorker implements Runnable {

    final DeleteRuleRunnable runnable;
    final ProcessDialog loadingDialog;
    final SingleInstanceDialog resultDialog;

    DeleteRuleWorker(final DeleteRuleRunnable runnable, final ProcessDialog loadingDialog,final SingleInstanceDialog resultDialog) {
        this.runnable = runnable;
        this.loadingDialog = loadingDialog;
        this.resultDialog = resultDialog;
    }

    @Override
    public void run() {
        runnable.activity.showDialog(loadingDialog);
        // List positions count only valid slots, so the position is mapped back to the router's
        // slot index within host slot validIndex.
        final int rulerIndex = runnable.activity.routerComm.getSlpInstanceIndex("hosts_info",
                "plan_rule",
                runnable.ruleIndex,
                runnable.activity.validIndex);
        // Dashes are stripped from the MAC, so AA-BB-CC-DD-EE-FF is sent as AABBCCDDEEFF.
        final int result = RouterSettingsApi.deletePlanRule(runnable.activity.hostInfo.mac.replace("-", ""), rulerIndex);
        // The dialog is dismissed before the result is posted, so it is gone whatever the outcome.
        runnable.activity.dismissDialog(loadingDialog);
        runnable.activity.activity.runOnUiThread(new DeleteResultHandler(this,result));
    }
}
