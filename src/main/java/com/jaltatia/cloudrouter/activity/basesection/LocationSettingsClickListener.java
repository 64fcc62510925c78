/*
 * Handles the dialog shown when location permission is granted but the device's location switch is
 * off. Only the middle button opens the system location settings, and it first parks the callback
 * on the activity so TitleBarActivity.onResume runs it on return. Other buttons just close the
 * dialog without running the callback.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog.WarningDialogClickListener;

class LocationSettingsClickListener implements WarningDialogClickListener {
    final WarningDialog dialog;
    final PermissionRequestCallback requestCallback;

    LocationSettingsClickListener(PermissionRequestCallback requestCallback, WarningDialog dialog) {
        this.requestCallback = requestCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == dialog.getMiddleButton().getId()) {
            // 设置系统打开
            requestCallback.activity.permissionCallback = requestCallback.callback;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            requestCallback.activity.startActivity(intent);
        }
        dialog.dismiss();
    }
}
