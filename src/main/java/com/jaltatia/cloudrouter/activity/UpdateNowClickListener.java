package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The required-update dialog's update button: closes it and opens the app settings, where the
 * update is downloaded.
 */
class UpdateNowClickListener implements View.OnClickListener {
    final WelcomeTPLINKActivity activity;
    final WarningDialog dialog;

    UpdateNowClickListener(WelcomeTPLINKActivity activity, WarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.openCloudSettingsForResult();
    }
}
