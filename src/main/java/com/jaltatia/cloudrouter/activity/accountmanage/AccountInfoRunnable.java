package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Asks the router for its binding; the result goes to the handler as MSG_ACCOUNT_INFO. A lost
 * connection (-1) offers the retry dialog, whose confirm action runs this again.
 */
class AccountInfoRunnable implements Runnable {
    final CloudAccountManageActivity activity;
    final SingleInstanceDialog controller;

    AccountInfoRunnable(CloudAccountManageActivity activity, SingleInstanceDialog controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void run() {
        int ec = RouterSettingsApi.queryCloudBindDeviceStatus();
        if (ec == -1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.show();
                }
            });
            return;
        }
        activity.handler.obtainMessage(CloudAccountManageHandlerCallback.MSG_ACCOUNT_INFO, ec, 0).sendToTarget();
    }
}
