/*
 * Handles taps on a device's status mark in the bound-device list. It also holds the offline-hint
 * dialog as a static method, which the item click listener reuses for offline devices.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.OnDeviceStatusListener;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.HashMap;

/**
 * A tap on the mark of an offline device explains that it is not connected to the cloud.
 */
class DeviceListRouterChangeListener implements OnDeviceStatusListener {
    final CloudBindDeviceListViewActivity activity;

    DeviceListRouterChangeListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusClick(HashMap<String, Object> item) {
        // Only cloud-bound rows (those with a deviceId) whose status is the Integer 0 show the
        // hint. Integer.valueOf(0).equals never unboxes, so a missing or non-Integer status just
        // counts as false.
        if (item.get("deviceId") != null && Integer.valueOf(0).equals(item.get("status"))) {
            showOfflineHint(activity);
        }
    }

    /**
     * Static and typed to any Activity, so other screens' listeners can show the same hint without
     * an instance of this class.
     */
    static void showOfflineHint(Activity activity) {
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(R.string.bind_cloud_device_offline_hint_title);
        dialog.setContentText(R.string.bind_cloud_device_offline_hint_content);
        // The dialog is set to mode 1 and only its middle button is configured; that button does
        // nothing but dismiss the dialog.
        dialog.setButtonMode(1);
        dialog.getMiddleButton().setText(R.string.common_ok);
        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
