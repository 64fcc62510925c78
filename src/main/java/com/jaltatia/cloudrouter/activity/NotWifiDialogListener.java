package com.jaltatia.cloudrouter.activity;

import android.app.DownloadManager;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The "not on Wi-Fi" question before an app download: OK downloads over the mobile network,
 * either button closes the dialog.
 */
class NotWifiDialogListener implements WarningDialog.WarningDialogClickListener {
    final CloudAppSettings activity;
    final WarningDialog dialog;
    final String url;

    NotWifiDialogListener(CloudAppSettings activity, WarningDialog dialog, String url) {
        this.activity = activity;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == dialog.getRightButton().getId()) {
            CloudAppSettings.startDownload(activity, url, DownloadManager.Request.NETWORK_MOBILE);
        }
        dialog.dismiss();
    }
}
