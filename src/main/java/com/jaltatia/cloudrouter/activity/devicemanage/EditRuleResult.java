/*
 * Handles the code from editing an existing rule on the UI thread, and owns closing the progress
 * dialog that EditRuleTask leaves open.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

//修改主机规则的结果回调
class EditRuleResult implements Runnable {
    final EditRuleTask task;
    final int resultCode;

    EditRuleResult(EditRuleTask task, int reCode) {
        super();
        this.task = task;
        this.resultCode = reCode;
    }

    public void run() {


        if(resultCode==0){
            task.saveListener.activity.dismissDialog(task.progressDialog);
            task.saveListener.activity.activity.finish();
        }
        else if(resultCode==-1){
            task.saveListener.activity.dismissDialog(task.progressDialog);
            // Confirming this dialog reruns EditRuleTask.
            task.confirmDialog.show();
        }
        else if(resultCode==-40205){
            task.saveListener.activity.verifyRuleAsync(task.progressDialog, task.confirmDialog);
        }
        else{
            task.saveListener.activity.dismissDialog(task.progressDialog);
            MainApplication.showCustomDialog(task.saveListener.activity.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
