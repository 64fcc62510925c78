/*
 * Handles the dialog shown when permission is granted but location is off. The middle button
 * stores the callback on the fragment for onResume and opens the system location settings. Other
 * buttons only dismiss the dialog and do not clear the callback.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

class OpenLocationSettingsListener implements WarningDialog.WarningDialogClickListener {
    final WarningDialog oWarningDialog;
    final PermissionResultHandler handler;

    OpenLocationSettingsListener(PermissionResultHandler handler, WarningDialog aWarningDialog) {
        this.handler = handler;
        this.oWarningDialog = aWarningDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.oWarningDialog.getMiddleButton().getId()) {
            this.handler.fragment.mPermissionCallback = this.handler.callback;
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            this.handler.fragment.startActivity(intent);
        }
        this.oWarningDialog.dismiss();
    }
}
