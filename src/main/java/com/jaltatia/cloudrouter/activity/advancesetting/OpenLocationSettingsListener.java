package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

/**
 * Only the middle button opens the system location settings. Any other button dismisses the dialog
 * without running the callback.
 */
class OpenLocationSettingsListener implements WarningDialog.WarningDialogClickListener {
    final WarningDialog val$oWarningDialog;
    final PermissionResultHandler this$1;

    OpenLocationSettingsListener(PermissionResultHandler this$1, WarningDialog aWarningDialog) {
        this.this$1 = this$1;
        this.val$oWarningDialog = aWarningDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.val$oWarningDialog.getMiddleButton().getId()) {
            // Stored before leaving, so BaseProgressDialogFragment.onResume runs the callback on
            // return.
            this.this$1.this$0.mPermissionCallback = this.this$1.val$callback;
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            this.this$1.this$0.startActivity(intent);
        }
        this.val$oWarningDialog.dismiss();
    }
}
