/*
 * Click handler for the next-step button of the registration account screen. It checks the inputs
 * on the UI thread, then runs the cloud check on a pooled worker thread, and the handler callback
 * acts on the outcome.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * With the agreement accepted and a code entered, has the cloud check the code; the handler gets
 * the result as MSG_CHECK.
 */
class RegisterAccountNextStepListener implements View.OnClickListener {
    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountNextStepListener(CloudAccountManageRegisteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Checks stop at the first failure, so an unchecked agreement is reported even when the
        // code field is also blank.
        if (!activity.protocolCheckBox.isChecked()) {
            ViewUtils.setNoticeResText(activity, activity.accountWarning, R.string.cloud_agreement_not_accepted);
            return;
        }
        if (CommonUtils.isEditTextBlank(activity.veriCodeInput)) {
            ViewUtils.setNoticeResText(activity, activity.accountWarning, R.string.vericode_input_notice);
            return;
        }
        // Both texts are read on the UI thread before the task starts, so edits made after the
        // click do not change what is sent.
        final String account = activity.accountInput.getText().toString();
        final String code = activity.veriCodeInput.getText().toString();
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ec = CloudApi.checkRegVerifyCode(account, code);
                // arg1 carries the error code, and the handler callback treats 0 as success.
                activity.handler.obtainMessage(RegisterAccountHandlerCallback.MSG_CHECK, ec, 0).sendToTarget();
            }
        });
    }
}
