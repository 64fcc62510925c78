/*
 * Applies a ResetTask's result on the UI thread. On 0 it stores the task's mode as the activity's
 * lanIp and reloads the wireless config, without dismissing loading here. On -1 it hides loading
 * and shows the confirm dialog. Any other code hides loading and reports the error.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class ResetResultRunnable implements Runnable {

    private final int resultCode;
    private final ResetTask task;

    ResetResultRunnable(ResetTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            task.activity.lanIp = task.mode;
            task.activity.loadWirelessConfig();
        } else if (resultCode == -1) {
            task.activity.dismissLoading();
            task.confirmDialog.show();
        } else {
            task.activity.dismissLoading();
            MainApplication.showCustomDialog(task.activity.activity, resultCode);
            ToastUtil.showToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
