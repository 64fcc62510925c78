package com.jaltatia.cloudrouter.activity.entrysection;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A registered account is signed in next; a signed-in one finishes the step. A failure shows the
 * cloud's error.
 */
class RegisterPasswordHandlerCallback implements Handler.Callback {
    static final int MSG_REGISTER = 0;
    static final int MSG_SUBMIT = 1;

    final RegisterCloudPasswordActivity activity;

    RegisterPasswordHandlerCallback(RegisterCloudPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 0) {
            ViewUtils.setNoticeString(activity, activity.warningText, CommonUtils.getErrorMessage(msg.arg1));
        } else if (msg.what == MSG_REGISTER) {
            activity.submitPassword();
        } else {
            activity.onRequestDone();
        }
        return true;
    }
}
