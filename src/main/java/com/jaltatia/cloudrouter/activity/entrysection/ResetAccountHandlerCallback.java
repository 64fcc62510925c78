package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A sent code starts the countdown; a refused one unlocks the button and shows the cloud's error.
 * A checked code opens the new-password step with the account and the code.
 */
class ResetAccountHandlerCallback implements Handler.Callback {
    static final int MSG_CODE = 0;
    static final int MSG_CHECK = 1;

    final ResetCloudAccountActivity activity;

    ResetAccountHandlerCallback(ResetCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 0) {
            if (msg.what == MSG_CODE) {
                activity.countdownState = 0;
                activity.updateVericodeButton();
            }
            ViewUtils.setNoticeString(activity, activity.warningText, CommonUtils.getErrorMessage(msg.arg1));
            return true;
        }
        if (msg.what == MSG_CODE) {
            activity.timerTick = activity.countdownSeconds;
            activity.handler.post(activity.countdownRunnable);
        } else {
            Intent intent = new Intent(activity, ResetCloudPasswordActivity.class);
            intent.putExtra("account", activity.accountInput.getText().toString());
            intent.putExtra("vericode", activity.vericodeInput.getText().toString());
            activity.startActivity(intent);
        }
        return true;
    }
}
