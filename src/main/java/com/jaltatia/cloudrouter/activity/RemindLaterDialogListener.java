package com.jaltatia.cloudrouter.activity;

import android.content.DialogInterface;

/**
 * "Remind me later" leaves the update and goes on as the bootup check decides.
 */
class RemindLaterDialogListener implements DialogInterface.OnClickListener {
    final WelcomeTPLINKActivity activity;

    RemindLaterDialogListener(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkBootupStatus();
    }
}
