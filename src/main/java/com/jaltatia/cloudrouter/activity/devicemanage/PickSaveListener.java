/*
 * Save handler of the domain pick screen, which waits on the router behind a loading dialog.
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
 * Sends the whole client record with the picked sites on a worker thread; the screen closes when
 * the router takes it.
 */
class PickSaveListener implements View.OnClickListener {
    final TerminalPickDomainActivity activity;

    PickSaveListener(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The dialog is built here on the UI thread and shown from the worker through showDialog.
        final ProcessDialog dialog = ViewUtils.showLoadingDialog(activity.activity, null);
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                activity.showDialog(dialog);
                // The record is sent as host holds it now, with forbid_domain carrying the picks;
                // the other fields go back unchanged.
                final int ec = RouterSettingsApi.setHostInfo(activity.host.lmac, activity.host.blocked, activity.host.hostname,
                        activity.host.up_limit, activity.host.down_limit, activity.host.limit_time, activity.host.forbid_domain);
                // Dismissed before the result is posted, so the loader closes on every outcome.
                activity.dismissDialog(dialog);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ec == 0) {
                            activity.finish();
                        } else {
                            // A refused save keeps the screen open with the picks still in host,
                            // so the user can try saving again.
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                        }
                    }
                });
            }
        });
    }
}
