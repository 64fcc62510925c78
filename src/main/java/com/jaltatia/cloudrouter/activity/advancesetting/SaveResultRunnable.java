/*
 * Handles a SaveTask result on the UI thread. On 0 with enable set, it zeroes the activity's
 * relayRetryCount and sends message 1 to retryHandler, leaving loading visible. On 0 without
 * enable, it hides loading and shows the save result dialog. -1 shows the confirm dialog, and
 * other codes are reported as errors.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class SaveResultRunnable implements Runnable {

    private final SaveTask task;
    private final int resultCode;

    SaveResultRunnable(SaveTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            if (task.enable) {
                task.activity.relayRetryCount = 0;
                task.activity.retryHandler.sendMessage(task.activity.retryHandler.obtainMessage(1));
            } else {
                task.activity.dismissLoading();
                task.activity.showSaveResultDialog();
            }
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
