/*
 * Starts a rule deletion from the UI thread. It builds a loading dialog and a two-button dialog,
 * and wraps both with itself in a DeleteRuleRequest. It registers that request as the dialog's
 * confirm action and also submits it directly to the single-thread executor.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.app.Activity;

import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class DeleteRuleTask implements Runnable {
    final TerminalTimeLimitActivity owner;
    /**
     * The comma-separated limit list with the deleted entry already removed, sent as-is by
     * DeleteRuleRequest.
     */
    final String limitTime;

    DeleteRuleTask(TerminalTimeLimitActivity owner, String limitTime) {
        this.owner = owner;
        this.limitTime = limitTime;
    }

    @Override
    public void run() {
        ProcessDialog dlg = ViewUtils.showLoadingDialog((Activity) owner.activity, (String) null);
        SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(owner.activity);
        DeleteRuleRequest r = new DeleteRuleRequest(this, dlg, confirmDialog);
        confirmDialog.setConfirmAction(r);
        SingleThreadPool.getExecutor().execute(r);
    }

}
