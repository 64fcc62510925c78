/*
 * start hands the task to the shared cached thread pool. run sends all of hostInfo's editable
 * fields in one setHostInfo call, so both the save and the unblock buttons go through it after
 * changing just their own field.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Sends the blocked client's settings to the router off the UI thread and closes the details
 * once the router has taken them.
 */
class HostInfoUpdateTask implements Runnable {
    final HostInfoBlockedActivty activity;

    HostInfoUpdateTask(HostInfoBlockedActivty activity) {
        this.activity = activity;
    }

    void start() {
        CachedThreadPool.getExecutor().execute(this);
    }

    @Override
    public void run() {
        RouterHostInfoBean host = activity.hostInfo;
        // Blocking call that returns an error code, where 0 means the router accepted the
        // settings.
        int ec = RouterSettingsApi.setHostInfo(host.lmac, host.blocked, host.hostname, host.up_limit,
                host.down_limit, host.limit_time, host.forbid_domain);
        if (ec == 0) {
            // finish is moved onto the UI thread. On failure the screen stays open and the edits
            // remain in hostInfo.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else {
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
        }
    }
}
