package com.jaltatia.cloudrouter.activity;

import android.content.DialogInterface;

/**
 * "Update now" opens the app settings, where the update is downloaded.
 */
class UpdateNowDialogListener implements DialogInterface.OnClickListener {
    final WelcomeTPLINKActivity activity;

    UpdateNowDialogListener(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openCloudSettingsForResult();
    }
}
