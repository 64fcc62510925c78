/*
 * Final step of the edit retry, run on the UI thread. It closes the progress dialog left open
 * since EditRuleTask, then acts on the code as the other result handlers do.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class VerifyRuleResult implements Runnable {
    final VerifyRuleTask task;
    final int resultCode;

    VerifyRuleResult(VerifyRuleTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        task.activity.dismissDialog(task.progressDialog);
        if(resultCode==0)
            task.activity.activity.finish();
        else if(resultCode==-1)
            task.confirmDialog.show();
        else{
            MainApplication.showCustomDialog(task.activity.activity,resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
