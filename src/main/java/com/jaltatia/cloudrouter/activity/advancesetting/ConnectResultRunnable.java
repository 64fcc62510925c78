/*
 * Applies a ConnectTask's router result on the UI thread. Code 0 passes the still-open progress
 * dialog on to checkSimStatus. Code -1 closes the dialog and shows the task's confirm dialog. Any
 * other code closes the dialog and reports the error by custom dialog and toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class ConnectResultRunnable implements Runnable {

    private final ConnectTask task;
    private final int resultCode;

    ConnectResultRunnable(ConnectTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            task.activity.checkSimStatus(task.dialog);
        } else if (resultCode == -1) {
            task.activity.dismissDialog(task.dialog);
            task.confirmDialog.show();
        } else {
            task.activity.dismissDialog(task.dialog);
            MainApplication.showCustomDialog(task.activity.activity, resultCode);
            ToastUtil.showToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
