/*
 * Receives the location permission result for a BaseProgressDialogFragment and picks the next
 * step. A grant with the location service on clears the callback at once, and a grant with it off
 * shows the location-service dialog. A denial shows the permission dialog.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.List;

class PermissionResultHandler implements PermissionUtil.PermissionListener {
    final Clearable callback;
    final BaseProgressDialogFragment fragment;

    PermissionResultHandler(BaseProgressDialogFragment fragment, Clearable anClear) {
        this.fragment = fragment;
        this.callback = anClear;
    }

    @Override
    public void onGranted(List<String> grantedPermissions) {
        if (AppUtil.isLocationEnabled(this.fragment.getActivity())) {
            this.callback.clear();
            return;
        }
        WarningDialog oWarningDialog = AppUtil.buildLocationServiceDialog(this.fragment.getActivity());
        oWarningDialog.setButtonClickListener(new OpenLocationSettingsListener(this, oWarningDialog));
        oWarningDialog.show();
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean neverAsked) {
        // Neither the denied list nor neverAsked is read, so the same dialog appears whether or
        // not the system will ask again.
        WarningDialog oWarningDialog = AppUtil.buildLocationPermissionDialog(this.fragment.getActivity());
        oWarningDialog.setButtonClickListener(new OpenAppSettingsListener(this, oWarningDialog));
        oWarningDialog.show();
    }
}
