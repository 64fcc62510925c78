package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * Adds the found device to the router's mesh behind the loading dialog. Then it leaves the found
 * list and the user is asked to confirm it is connected; a failure offers to try again.
 */
class ConnectWifiSonTask implements Runnable {
    final WifiSonSearchActivity activity;
    final ProcessDialog dialog;
    final String deviceId;
    final View view;
    final WifiSonBean bean;
    final SingleInstanceDialog controller;

    ConnectWifiSonTask(WifiSonSearchActivity activity, ProcessDialog dialog, String deviceId, View view, WifiSonBean bean,
            SingleInstanceDialog controller) {
        this.activity = activity;
        this.dialog = dialog;
        this.deviceId = deviceId;
        this.view = view;
        this.bean = bean;
        this.controller = controller;
    }

    public void run() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.show();
            }
        });
        final int ec = RouterSettingsApi.addExtender(deviceId);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
                view.setEnabled(true);
                activity.connecting = false;
                if (ec == 0) {
                    activity.removeDevice(bean);
                    activity.adapter.notifyDataSetChanged();
                    activity.showConfirmDialog();
                } else {
                    controller.show();
                }
            }
        });
    }
}
