/*
 * Runs on the single-thread executor and pushes the host's shortened time-limit list to the
 * router. It shows the progress dialog, sends every current hostInfo field unchanged except the
 * limit string taken from the task, dismisses the dialog, and posts the returned error code to a
 * result handler on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class DeleteRuleRequest implements Runnable {
    final DeleteRuleTask task;
    final ProcessDialog progressDialog;
    final SingleInstanceDialog confirmDialog;

    DeleteRuleRequest(DeleteRuleTask task, ProcessDialog progressDialog, SingleInstanceDialog confirmDialog) {
        this.task = task;
        this.progressDialog = progressDialog;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void run() {
        task.owner.showDialog(progressDialog);
        // This call blocks the worker thread. Its integer result goes unchanged to
        // TimeLimitDeleteResultHandler.
        int errorCode = RouterSettingsApi.setHostInfo(
                task.owner.hostInfo.lmac,
                task.owner.hostInfo.blocked,
                task.owner.hostInfo.hostname,
                task.owner.hostInfo.up_limit,
                task.owner.hostInfo.down_limit,
                task.limitTime, task.owner.hostInfo.forbid_domain);
        task.owner.dismissDialog(progressDialog);
        task.owner.activity.runOnUiThread(new TimeLimitDeleteResultHandler(this, errorCode));
    }

}
