/*
 * Handler callback of the account screen. arg1 carries the request's error code, and what tells an
 * account query from an unbind. It sets both the activity's username and the shared static
 * cloudUsername, then refreshes the layouts.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * The router's binding: bind_status 0 is not bound, anything else is bound to the stored
 * username. A done unbind clears the account. Other failures show their message.
 */
class CloudAccountManageHandlerCallback implements Handler.Callback {
    /**
     * Message kinds sent by the account query and the unbind request.
     */
    static final int MSG_ACCOUNT_INFO = 0;
    static final int MSG_UNBIND = 1;

    final CloudAccountManageActivity activity;

    CloudAccountManageHandlerCallback(CloudAccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any nonzero code ends handling with an error toast, for both message kinds.
        if (msg.arg1 != 0) {
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(msg.arg1));
            return true;
        }
        if (msg.what == MSG_ACCOUNT_INFO) {
            // When bind_status is 0, it returns without touching the username or the layouts.
            if (MainApplication.getRouterComm().getSlpIntValue("cloud_config", "device_status", "bind_status")
                    .getIntValue() == 0) {
                return true;
            }
            activity.username = MainApplication.getRouterComm().getSlpStringValue("cloud_config", "bind", "username")
                    .getStringValue();
        } else {
            activity.username = null;
        }
        CloudAccountManageActivity.cloudUsername = activity.username;
        // The logged-in layout is shown first. When there is no username, the unbound layout is
        // shown after it.
        activity.showLoginLayout();
        if (activity.username == null) {
            activity.showNoLoginLayout();
        }
        return true;
    }
}
