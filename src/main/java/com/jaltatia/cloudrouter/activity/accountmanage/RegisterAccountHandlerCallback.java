package com.jaltatia.cloudrouter.activity.accountmanage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A sent code runs the countdown; a refused one resets it and shows the cloud's error. A checked
 * code opens the password step with the account, the code and "fromplugin".
 */
class RegisterAccountHandlerCallback implements Handler.Callback {
    static final int MSG_CODE = 0;
    static final int MSG_CHECK = 1;

    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountHandlerCallback(CloudAccountManageRegisteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 0) {
            if (msg.what == MSG_CODE) {
                activity.resetCountdown();
            }
            ViewUtils.setNoticeString(activity, activity.accountWarning, CommonUtils.getErrorMessage(msg.arg1));
        } else if (msg.what == MSG_CODE) {
            activity.handler.post(activity.countdownRunnable);
        } else {
            Intent intent = new Intent(activity, CloudAccountManageRegistePasswordActivity.class);
            intent.putExtra("cloudUserName", activity.accountInput.getText().toString());
            intent.putExtra("veriCode", activity.veriCodeInput.getText().toString());
            intent.putExtra("fromplugin", activity.fromPlugin);
            activity.startActivity(intent);
        }
        return true;
    }
}
