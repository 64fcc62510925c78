/*
 * Receives the result of the location permission request made by TitleBarActivity, and carries the
 * activity and the callback to run. On grant, it runs the callback at once if location services
 * are on; otherwise it shows the location-switch dialog. On any denial, permanent or not, it shows
 * the app-settings dialog, whose listener may park the callback for TitleBarActivity.onResume.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.List;

class PermissionRequestCallback implements PermissionUtil.PermissionListener {
    final TitleBarActivity activity;
    final Clearable callback;

    PermissionRequestCallback(TitleBarActivity activity, Clearable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onGranted(List<String> grantedPermissions) {
        // 检查定位开关
        if (AppUtil.isLocationEnabled(activity)) {
            callback.clear();
        } else {
            // 定位开关未打开，弹出弹窗
            final WarningDialog locationDialog = AppUtil.buildLocationServiceDialog(activity);
            locationDialog.setButtonClickListener(new LocationSettingsClickListener(this, locationDialog));
            locationDialog.show();
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean isAlwaysDenied) {
        final WarningDialog dialog = AppUtil.buildLocationPermissionDialog(activity);
        dialog.setButtonClickListener(new AppSettingsClickListener(this, dialog));
        dialog.show();
    }
}
