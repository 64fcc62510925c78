/*
 * Handles the two buttons of the app-settings dialog that appears when location permission is
 * denied. The right button parks the callback on the activity and opens this app's details page in
 * system settings, so TitleBarActivity.onResume runs it when the user returns. Any other button
 * runs the callback at once. Either way the dialog closes.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog.WarningDialogClickListener;

class AppSettingsClickListener implements WarningDialogClickListener {
    final WarningDialog dialog;
    final PermissionRequestCallback requestCallback;

    AppSettingsClickListener(PermissionRequestCallback requestCallback, WarningDialog dialog) {
        this.requestCallback = requestCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == dialog.getRightButton().getId()) {
            requestCallback.activity.permissionCallback = requestCallback.callback;
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", requestCallback.activity.getPackageName(), null));
            requestCallback.activity.startActivity(intent);
        } else {
            requestCallback.callback.clear();
        }
        dialog.dismiss();
    }
}
