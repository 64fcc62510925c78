package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Has the router (the one with this MAC) unbind the account; the loading dialog closes and the
 * result goes to the handler as MSG_UNBIND. A lost connection (-1) offers the retry dialog.
 */
class UnbindDeviceRunnable implements Runnable {
    final CloudAccountManageActivity activity;
    final ProcessDialog loadingDialog;
    final String macAddress;
    final SingleInstanceDialog controller;

    UnbindDeviceRunnable(CloudAccountManageActivity activity, ProcessDialog loadingDialog, String macAddress,
            SingleInstanceDialog controller) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
        this.macAddress = macAddress;
        this.controller = controller;
    }

    @Override
    public void run() {
        activity.showDialog(loadingDialog);
        int ec = RouterSettingsApi.unbindCloudAccount(activity.username);
        LogUtil.debug("unbind " + macAddress + " ec:" + ec);
        activity.dismissDialog(loadingDialog);
        if (ec == -1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    controller.show();
                }
            });
            return;
        }
        activity.handler.obtainMessage(CloudAccountManageHandlerCallback.MSG_UNBIND, ec, 0).sendToTarget();
    }
}
