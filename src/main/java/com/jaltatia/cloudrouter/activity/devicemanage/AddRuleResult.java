/*
 * Runs on the UI thread and acts on the code returned by adding a time rule. Success closes the
 * screen, -1 offers a retry, and any other code shows an error dialog and toast.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

//添加主机规则的结果回调
class AddRuleResult implements Runnable {
    final AddRuleTask task;
    final int resultCode;

    AddRuleResult(AddRuleTask task, int reCode) {
        super();
        this.task = task;
        this.resultCode = reCode;
    }

    public void run() {

        if (resultCode == 0) {
            task.saveListener.activity.activity.finish();
        } else if (resultCode == -1) {
            // The confirm action of this dialog is the same AddRuleTask, so confirming repeats the
            // whole add request.
            task.confirmDialog.show();
        } else {
            MainApplication.showCustomDialog(task.saveListener.activity.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
