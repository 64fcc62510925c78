/*
 * Handles the rename dialog's buttons for the client info screen, pushing a new name to the router
 * off the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.InputDialog;

/**
 * OK with a name sends the whole client record with the new name on a worker thread and shows the
 * name once the router takes it. Either button closes the dialog.
 */
class AliasConfirmListener implements InputDialog.InputConfirmListener {
    final TerminalInfoActivity activity;
    final InputDialog dialog;

    AliasConfirmListener(TerminalInfoActivity activity, InputDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onConfirm(View v, final String text) {
        dialog.dismiss();
        // Any view other than OK, or a name that is blank after trimming (such as three spaces),
        // sends nothing; when a name is sent, it is the untrimmed text.
        if (v != dialog.getOkButton() || text.trim().length() == 0) {
            return;
        }
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                // Every other field comes from the current host record unchanged, so only the name
                // differs from what the router already holds.
                final int ec = RouterSettingsApi.setHostInfo(activity.host.lmac, activity.host.blocked, text,
                        activity.host.up_limit, activity.host.down_limit, activity.host.limit_time, activity.host.forbid_domain);
                if (ec == 0) {
                    // The local record takes the name only after ec is 0, so a refused name leaves
                    // hostname as it was.
                    activity.host.hostname = text;
                    activity.updateAliasText(text);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                        }
                    });
                }
            }
        });
    }
}
