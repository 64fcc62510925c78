/*
 * Starts one delete attempt for a plan rule on the UI thread. It creates the loading and
 * two-button dialogs and passes both to a new worker. The worker then runs on the single-thread
 * executor, so the router call stays off the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class DeleteRuleRunnable implements Runnable {
   final TerminalPlanRuleActivity activity;
   final int ruleIndex;

    DeleteRuleRunnable(final TerminalPlanRuleActivity activity, final int ruleIndex) {
        this.activity = activity;
        this.ruleIndex = ruleIndex;
    }

    @Override
    public void run() {
        final ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity.activity, null);
        final SingleInstanceDialog resultDialog = ViewUtils.createTwoButtonDialog(activity.activity);
        final DeleteRuleWorker worker = new DeleteRuleWorker(this,loadingDialog,resultDialog);
        // Setting the worker as the confirm action makes a retry reuse the same rule position and
        // the same dialogs.
        resultDialog.setConfirmAction(worker);
        SingleThreadPool.getExecutor().execute(worker);
    }
}
