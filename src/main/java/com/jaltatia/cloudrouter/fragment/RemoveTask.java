/*
 * Removes the extender oid through one blocking router call made on the calling thread. Dialog
 * changes are posted to the UI thread with runOnUiThread. The fragment's in-progress flag is set
 * around the call. A code of 0 reloads the list; any other code shows the retry dialog in
 * controller.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Removes the device with this idx from the router's mesh, behind the loading dialog. A failure
 * offers to try again; a success reads the list again.
 */
class RemoveTask implements Runnable {
    final TerminalWifiSonFragment fragment;
    final ProcessDialog loadingDialog;
    final String oid;
    final SingleInstanceDialog controller;

    RemoveTask(TerminalWifiSonFragment fragment, ProcessDialog loadingDialog, String oid, SingleInstanceDialog controller) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
        this.oid = oid;
        this.controller = controller;
    }

    public void run() {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity to post the dialogs to, so the task ends without
        // touching the router.
        if (activity == null) {
            return;
        }
        fragment.setOperationInProgress(true);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.show();
            }
        });
        // ec is final so the posted runnable can read it. 0 is success.
        final int ec = RouterSettingsApi.removeExtender(oid);
        // The flag is cleared before the result is posted, so RefreshStatusTask can run again even
        // while the retry dialog is still open.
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
