package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Reads the client's record again. -1 shows the dialog whose confirm runs this task again.
 */
class LoadHostTask implements Runnable {
    final TerminalInfoActivity activity;
    final SingleInstanceDialog waitDialog;

    LoadHostTask(TerminalInfoActivity activity, SingleInstanceDialog waitDialog) {
        this.activity = activity;
        this.waitDialog = waitDialog;
    }

    public void run() {
        int ec = reload(activity);
        activity.dismissDialog(activity.loadingDialog);
        if (ec == -1) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    waitDialog.show();
                }
            });
        }
    }

    /**
     * Replaces the screen's client record with the router's, found by MAC, and shows it; a client
     * no longer listed shows the no-info state.
     */
    static int reload(TerminalInfoActivity activity) {
        int ec = RouterSettingsApi.queryHostInfo();
        if (ec != 0 || activity.host == null) {
            return ec;
        }
        RouterHostInfoBean found = null;
        for (RouterHostInfoBean host : RouterSettingsApi.getRouterHostInfoList()) {
            if (host.lmac == activity.host.lmac) {
                found = host;
            }
        }
        if (found == null) {
            activity.showNoHostInfo();
        } else {
            activity.host = found;
            activity.updateSpeedUi();
            activity.updateStatusUi();
        }
        return ec;
    }
}
