/*
 * Runs on the UI thread once a rule delete returns, and picks a reaction from the result code.
 * Zero reloads the host's rules, minus one reopens the retry dialog, and any other code shows an
 * error dialog and toast.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class DeleteResultHandler implements Runnable {
    final DeleteRuleWorker worker;
    final int resultCode;

    DeleteResultHandler(final DeleteRuleWorker worker, final int resultCode) {
        this.worker = worker;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            worker.runnable.activity.bindViews();
        } else if (resultCode != -1) {
            MainApplication.showCustomDialog(worker.runnable.activity.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
        } else {
            // The confirm action of this dialog is the worker itself, so confirming runs the same
            // delete again.
            worker.resultDialog.show();
        }
    }
}
