package com.jaltatia.cloudrouter.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key on the error dialog closes it and the welcome screen; other keys pass.
 */
class ErrorDialogKeyListener implements DialogInterface.OnKeyListener {
    final WelcomeTPLINKActivity activity;

    ErrorDialogKeyListener(WelcomeTPLINKActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
