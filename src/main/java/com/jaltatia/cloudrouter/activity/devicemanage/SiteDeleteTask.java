/*
 * Run on a worker thread; the call blocks until the router answers, between showing and dismissing
 * the progress dialog.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Deletes the website rule in the given slot of the router's forbid_domain table, then reloads the
 * list. -1 shows the dialog whose confirm runs this task again.
 */
class SiteDeleteTask implements Runnable {
    final RuleItemsSiteActivity activity;
    final ProcessDialog progressDialog;
    final int index;
    final SingleInstanceDialog confirmDialog;

    SiteDeleteTask(RuleItemsSiteActivity activity, ProcessDialog progressDialog, int index, SingleInstanceDialog confirmDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.index = index;
        this.confirmDialog = confirmDialog;
    }

    public void run() {
        activity.showDialog(progressDialog);
        // Index 2 gives the command "delete {hosts_info [forbid_domain@:2".
        final int ec = MainApplication.getRouterComm().callSlpMethod("delete {hosts_info [forbid_domain@:" + index, 10);
        // The dialog is closed before any branch, so it goes away whatever the result.
        activity.dismissDialog(progressDialog);
        if (ec == 0) {
            // On success the reload is started right from this thread; nothing is posted to the UI
            // thread.
            activity.refreshRules();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // -1 offers the retry dialog; any other nonzero code is shown as an error toast.
                if (ec == -1) {
                    confirmDialog.show();
                } else {
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                }
            }
        });
    }
}
