/*
 * Acts on the result code of a rule delete: 0 rebinds the owning task's views, -1 shows the
 * request's confirmation dialog, and any other code shows the custom dialog and an error toast.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class TimeLimitDeleteResultHandler implements Runnable {
    final DeleteRuleRequest request;
    final int errorCode;

    TimeLimitDeleteResultHandler(DeleteRuleRequest request, int errorCode) {
        this.request = request;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        switch (errorCode) {
            case 0:
                request.task.owner.bindViews();
                break;
            case -1:
                request.confirmDialog.show();
                break;
            // Every nonzero code except -1 lands here, for example 5, and produces both the dialog
            // and a toast for that same code.
            default:
                MainApplication.showCustomDialog(request.task.owner.activity, errorCode);
                ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                break;
        }
    }
}
