package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The required-update dialog's ignore button: closes it and goes on as without an update, to the
 * bound devices with a stored cloud token, else to the cloud login.
 */
class UpdateIgnoreClickListener implements View.OnClickListener {
    final WelcomeTPLINKActivity activity;
    final WarningDialog dialog;

    UpdateIgnoreClickListener(WelcomeTPLINKActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (PreferenceHelper.getCloudAccessToken() != null) {
            MainApplication.setPushEnabled(true);
            activity.openBoundDeviceList();
        } else {
            activity.openCloudLogin();
        }
    }
}
