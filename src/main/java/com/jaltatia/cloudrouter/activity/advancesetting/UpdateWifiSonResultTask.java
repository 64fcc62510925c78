/*
 * Handles the result code of an extender upgrade request on the UI thread, after closing the check
 * dialog. On 0 it starts polling the upgrade status through checkExtUpdate. On -1 or any other
 * error it puts the row back to status 1.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class UpdateWifiSonResultTask implements Runnable {

    final UpdateWifiSonTask task;
    final int resultCode;

    UpdateWifiSonResultTask(UpdateWifiSonTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (task.activity.checkDialog != null && task.activity.checkDialog.isShowing()) {
            if (task.activity != null && !task.activity.isFinishing()) {
                task.activity.checkDialog.dismiss();
            }
        }
        if (resultCode == 0) {
            task.activity.checkExtUpdate(task.position, task.flag);
        } else if (resultCode == -1) {
            // Confirming the retry dialog sends the upgrade request again; checkLastAndUpdate is
            // not called here, so the host upgrade waits.
            task.dialog.show();
            task.activity.setItemStatus(task.position, 1);
        } else {
            MainApplication.showCustomDialog(task.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
            task.activity.setItemStatus(task.position, 1);
            task.activity.checkLastAndUpdate(task.flag, task.position);
        }
    }
}
