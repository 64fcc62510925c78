/*
 * Builds a two-button warning dialog when run, titled with the given account text, and shows it.
 * The one click listener closes the dialog for either button, and only the right button goes on to
 * the binding screen. Run it on the UI thread, since it creates and shows a dialog.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Offers to bind the router to a cloud account (accountName: what the account row shows); the
 * right button opens the binding screen.
 */
class ShowBindAccountRunnable implements Runnable {
    final AdvancedSettingsActivity activity;
    final String accountName;

    ShowBindAccountRunnable(AdvancedSettingsActivity activity, String accountName) {
        this.activity = activity;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        final WarningDialog dialog = new WarningDialog(activity);
        dialog.setTitleText(accountName);
        dialog.setContentText(R.string.advanced_settings_bind_account_notice);
        dialog.getLeftButton().setText(R.string.dialog_cancel);
        dialog.getRightButton().setText(R.string.dialog_ok);
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Buttons are told apart by view id, so the left button, or any other view
                // reported to this listener, only dismisses the dialog.
                if (v.getId() == dialog.getRightButton().getId()) {
                    activity.startActivity(new Intent(activity, BindCloudAccountActivity.class));
                }
            }
        });
        dialog.show();
    }
}
