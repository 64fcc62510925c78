/*
 * Handles a click on the unblock dialog. The dialog closes first, then the selected blocked client
 * is read by index. The router update runs on the cached thread pool, and only a result of 0
 * clears the selection, marks the list stale and reloads it.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The unblock notice: either button closes it; the right one lets the selected client on the
 * network again and refreshes the list.
 */
class UnblockConfirmListener implements WarningDialog.WarningDialogClickListener {
    final HostBlockedList activity;
    final WarningDialog dialog;

    UnblockConfirmListener(HostBlockedList activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        final int index = activity.getSelectedIndex();
        // Buttons are compared by reference. An index of -1 means no client is selected, so
        // nothing is sent.
        if (v != dialog.getRightButton() || index == -1) {
            return;
        }
        final RouterHostInfoBean host = activity.blockedHosts.get(index);
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The client's name, limits, limit time and forbidden domains are sent back as
                // stored, so only the second argument, given as 0, changes on the router.
                int ec = RouterSettingsApi.setHostInfo(host.lmac, 0, host.hostname, host.up_limit,
                        host.down_limit, host.limit_time, host.forbid_domain);
                if (ec == 0) {
                    activity.setSelectedIndex(-1);
                    activity.markRefreshNeeded();
                    activity.refreshHosts();
                }
            }
        });
    }
}
