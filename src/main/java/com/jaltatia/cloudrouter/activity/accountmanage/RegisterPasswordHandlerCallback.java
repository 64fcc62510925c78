package com.jaltatia.cloudrouter.activity.accountmanage;

import android.os.Handler;
import android.os.Message;

/**
 * A registered account is bound to the router next; a bound one shows the success. Any failure
 * shows the register failure.
 */
class RegisterPasswordHandlerCallback implements Handler.Callback {
    static final int MSG_REGISTER = 0;
    static final int MSG_BIND = 1;

    final CloudAccountManageRegistePasswordActivity activity;

    RegisterPasswordHandlerCallback(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 0) {
            activity.showRegisterFailure();
        } else if (msg.what == MSG_REGISTER) {
            activity.submitPassword();
        } else {
            activity.showRegisterSuccess();
        }
        return true;
    }
}
