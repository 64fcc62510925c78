package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A sent code starts the countdown; a refused one unlocks the button and shows the cloud's error.
 * A checked code opens the password step with the account, the code and the bind type.
 */
class RegisterHandlerCallback implements Handler.Callback {
    static final int MSG_CODE = 0;
    static final int MSG_CHECK = 1;

    final RegisterCloudAccountActivity activity;

    RegisterHandlerCallback(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 0) {
            if (msg.what == MSG_CODE) {
                activity.codeSent = 0;
                activity.updateCodeButton();
            }
            ViewUtils.setNoticeString(activity, activity.warningText, CommonUtils.getErrorMessage(msg.arg1));
            return true;
        }
        if (msg.what == MSG_CODE) {
            activity.timerTick = activity.countdownSeconds;
            activity.handler.post(activity.countdownTask);
        } else {
            Intent intent = new Intent(activity, RegisterCloudPasswordActivity.class);
            intent.putExtra("account", activity.phoneInput.getText().toString());
            intent.putExtra("vericode", activity.codeInput.getText().toString());
            intent.putExtra(RegisterCloudAccountActivity.EXTRA_BIND_TYPE, activity.bindType);
            activity.startActivity(intent);
        }
        return true;
    }
}
