/*
 * Handles the dialog shown when location permission is denied. The right button stores the
 * callback on the fragment and opens this app's details page in system settings, and onResume
 * clears the callback on return. Any other button clears the callback at once. The dialog is
 * dismissed in both cases.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

class OpenAppSettingsListener implements WarningDialog.WarningDialogClickListener {
    final WarningDialog oWarningDialog;
    final PermissionResultHandler handler;

    OpenAppSettingsListener(PermissionResultHandler handler, WarningDialog aWarningDialog) {
        this.handler = handler;
        this.oWarningDialog = aWarningDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.oWarningDialog.getRightButton().getId()) {
            this.handler.fragment.mPermissionCallback = this.handler.callback;
            Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", this.handler.fragment.getActivity().getPackageName(), null));
            this.handler.fragment.startActivity(i);
        } else {
            this.handler.callback.clear();
        }
        this.oWarningDialog.dismiss();
    }
}
