package com.jaltatia.cloudrouter.activity.statussection;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * A new-firmware notice, ignored: it is not shown at start again.
 */
class FirmwareIgnoreClickListener implements View.OnClickListener {
    final TPRouterStatusActivity activity;
    final WarningDialog dialog;

    FirmwareIgnoreClickListener(TPRouterStatusActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The router the notices belong to: the cloud device's MAC, or the saved device locally.
     */
    static String routerMac() {
        if (MainApplication.isCloudLogin()) {
            return MainApplication.cloudDeviceInfo == null ? null : MainApplication.cloudDeviceInfo.getMac();
        }
        return PreferenceHelper.getRecentlyDevice();
    }

    @Override
    public void onClick(View view) {
        MainApplication.getPushManager().resetNewFirmwareBootup(routerMac());
        dialog.dismiss();
    }
}
