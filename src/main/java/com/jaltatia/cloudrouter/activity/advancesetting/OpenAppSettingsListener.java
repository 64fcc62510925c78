package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * The right button opens this app's details page in system settings and stores the callback for
 * onResume. Any other button runs the callback at once. The dialog is dismissed either way.
 */
class OpenAppSettingsListener implements WarningDialog.WarningDialogClickListener {
    final WarningDialog val$oWarningDialog;
    final PermissionResultHandler this$1;

    OpenAppSettingsListener(PermissionResultHandler this$1, WarningDialog aWarningDialog) {
        this.this$1 = this$1;
        this.val$oWarningDialog = aWarningDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.val$oWarningDialog.getRightButton().getId()) {
            this.this$1.this$0.mPermissionCallback = this.this$1.val$callback;
            Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A "package" URI with this app's package name picks the details page for this app.
            i.setData(Uri.fromParts("package", this.this$1.this$0.getActivity().getPackageName(), null));
            this.this$1.this$0.startActivity(i);
        } else {
            this.this$1.val$callback.clear();
        }
        this.val$oWarningDialog.dismiss();
    }
}
