package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

/**
 * Message 1 is a signed-in account: it is kept and the router is bound to it on a worker.
 * Message 0 is a failed sign-in.
 */
class BindAccountHandlerCallback implements Handler.Callback {
    final BindCloudAccountActivity activity;

    BindAccountHandlerCallback(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            PreferenceHelper.setUserEmail(activity.accountInput.getText().toString());
            PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
            CachedThreadPool.getExecutor().execute(activity.successTask);
        } else {
            activity.failureTask.run();
        }
        return true;
    }
}
