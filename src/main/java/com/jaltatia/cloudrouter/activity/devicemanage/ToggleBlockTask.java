package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Sends the whole client record with its blocked state flipped, then shows the state the router
 * holds. The toggle flag is released either way.
 */
class ToggleBlockTask implements Runnable {
    final TerminalInfoActivity activity;

    ToggleBlockTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int blocked = activity.host.blocked == 0 ? 1 : 0;
        final int ec = RouterSettingsApi.setHostInfo(activity.host.lmac, blocked, activity.host.hostname,
                activity.host.up_limit, activity.host.down_limit, activity.host.limit_time, activity.host.forbid_domain);
        if (ec == 0) {
            activity.host.blocked = blocked;
            activity.updateStatusUi();
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                }
            });
        }
        activity.dismissDialog(activity.loadingDialog);
        activity.releaseRefresh();
    }
}
