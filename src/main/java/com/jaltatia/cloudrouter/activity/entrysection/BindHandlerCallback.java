/*
 * Drives the two-step bind: the account task's result arrives as MSG_ACCOUNT, and on success the
 * password task is queued, whose result arrives as MSG_BIND. Both steps carry their result code in
 * arg1.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * A signed-in account is then bound to the router; a bound router leaves the guide for the tabs.
 * Any failure shows the bind error.
 */
class BindHandlerCallback implements Handler.Callback {
    static final int MSG_ACCOUNT = 0;
    static final int MSG_BIND = 1;

    final AccountBindDutActivity activity;

    BindHandlerCallback(AccountBindDutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The failure check comes before the what check, so a nonzero code from either step ends
        // the flow the same way.
        if (msg.arg1 != 0) {
            activity.dismissLoadingDialog();
            activity.showBindError();
            return true;
        }
        if (msg.what == MSG_ACCOUNT) {
            PreferenceHelper.setUserEmail(activity.accountInput.getText().toString());
            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
            CachedThreadPool.getExecutor().execute(activity.passwordTask);
        } else {
            // Any what other than MSG_ACCOUNT lands here and is taken as the bind result.
            activity.dismissLoadingDialog();
            AppUtil.restartInitAppType4(activity);
        }
        return true;
    }
}
