/*
 * Renames the fragment's selected mesh device through one blocking router call made on the calling
 * thread, with dialog changes posted to the UI thread. The fragment's in-progress flag is set
 * around the call. A code of 0 reloads the list; any other code shows the retry dialog in
 * controller.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Gives the selected device the new name on the router, behind the loading dialog. A failure
 * offers to try again; a success reads the list again.
 */
class RenameTask implements Runnable {
    final TerminalWifiSonFragment fragment;
    final ProcessDialog loadingDialog;
    final String alias;
    final SingleInstanceDialog controller;

    RenameTask(TerminalWifiSonFragment fragment, ProcessDialog loadingDialog, String alias, SingleInstanceDialog controller) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
        this.alias = alias;
        this.controller = controller;
    }

    public void run() {
        Activity activity = fragment.getActivity();
        // Without an activity nothing can be posted, so the router is not contacted at all.
        if (activity == null) {
            return;
        }
        // RefreshStatusTask skips its periodic refresh while this flag is set, so the reload does
        // not compete with the rename.
        fragment.setOperationInProgress(true);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.show();
            }
        });
        // selectedBean is read at this moment, not when the task was built, so it must still be
        // the row being renamed when the task runs.
        final int ec = RouterSettingsApi.setExtenderName(fragment.selectedBean.idx, alias);
        // The flag is cleared before the outcome is posted, even on failure.
        fragment.setOperationInProgress(false);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.dismiss();
                if (ec == 0) {
                    fragment.refreshWifiSonList();
                } else {
                    controller.show();
                }
            }
        });
    }
}
