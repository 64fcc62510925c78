/*
 * Save handler of the bandwidth screen: it reads both limit fields on the UI thread, then waits on
 * the router behind a loading dialog.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * Sends the whole client record with the entered limits (KB/s, 0 for no limit) on a worker thread.
 * The screen closes when the router takes them; otherwise the client's stored limits are shown
 * again.
 */
class BandwidthSaveListener implements View.OnClickListener {
    final TerminalBandwidthActivity activity;

    BandwidthSaveListener(TerminalBandwidthActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // getLimitValue must yield decimal digits, since Integer.parseInt throws on anything else,
        // and it does so before any dialog appears; both values are read here so the worker never
        // touches the fields.
        final int upLimit = Integer.parseInt(activity.getLimitValue(activity.upLimitInput));
        final int downLimit = Integer.parseInt(activity.getLimitValue(activity.downLimitInput));
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity.activity, null);
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                activity.showDialog(dialog);
                // Only the two limits change; MAC, block state, name, time limit and forbidden
                // domains are resent from host as they stand.
                final int ec = RouterSettingsApi.setHostInfo(activity.host.lmac, activity.host.blocked, activity.host.hostname,
                        upLimit, downLimit, activity.host.limit_time, activity.host.forbid_domain);
                // The dialog is dismissed before branching, so it closes on success and failure
                // alike.
                activity.dismissDialog(dialog);
                if (ec == 0) {
                    // host takes the new limits only once ec is 0, for example up 100 and down 0
                    // (no limit) after a save the router accepted.
                    activity.host.up_limit = upLimit;
                    activity.host.down_limit = downLimit;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.finish();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                        }
                    });
                    activity.refreshView();
                }
            }
        });
    }
}
