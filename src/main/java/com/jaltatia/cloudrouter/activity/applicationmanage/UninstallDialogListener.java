/*
 * Handles both buttons of the uninstall confirmation dialog, matching the tapped view by id. Only
 * the right button starts uninstallPlugin with the values kept in the click listener. Every tap,
 * cancel included, dismisses the dialog.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

class UninstallDialogListener implements WarningDialog.WarningDialogClickListener {
    final WarningDialog dialog;
    final UninstallClickListener clickListener;

    UninstallDialogListener(final UninstallClickListener clickListener, final WarningDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == dialog.getRightButton().getId()) {
            clickListener.adapter.activity.uninstallPlugin(clickListener.pluginId, clickListener.name, clickListener.version);
        }
        dialog.dismiss();
    }
}
