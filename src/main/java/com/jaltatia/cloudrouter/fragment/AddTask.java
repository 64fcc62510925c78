/*
 * Must run off the UI thread. It shows the loading dialog on the UI thread and calls the router's
 * extender scan synchronously. Then, on the UI thread, it closes the dialog and opens
 * WifiSonSearchActivity when the scan returns 0, or else shows the retry dialog held in
 * controller.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;
import android.content.Intent;

import com.jaltatia.cloudrouter.activity.devicemanage.WifiSonSearchActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Asks the router to look for new devices, behind the loading dialog, and opens the search screen
 * that lists them. A failure offers to try again.
 */
class AddTask implements Runnable {
    final TerminalWifiSonFragment fragment;
    final ProcessDialog loadingDialog;
    final SingleInstanceDialog controller;

    AddTask(TerminalWifiSonFragment fragment, ProcessDialog loadingDialog, SingleInstanceDialog controller) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
        this.controller = controller;
    }

    public void run() {
        final Activity activity = fragment.getActivity();
        // With no attached activity neither dialog can be shown, so the task does nothing.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.show();
            }
        });
        // Blocking call; its code is captured in a final local so the posted runnable can read it
        // after the call returns.
        final int ec = RouterSettingsApi.startScanExt();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loadingDialog.dismiss();
                if (ec == 0) {
                    activity.startActivity(new Intent(activity, WifiSonSearchActivity.class));
                } else {
                    controller.show();
                }
            }
        });
    }
}
