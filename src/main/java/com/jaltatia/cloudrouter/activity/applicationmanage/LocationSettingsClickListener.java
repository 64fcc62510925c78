/*
 * Handles the location-service dialog shown after permission is granted. Its middle button
 * dismisses the dialog, parks the pending callback on the activity and opens the system location
 * settings, so that onResume runs the callback when the user comes back.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

class LocationSettingsClickListener implements WarningDialog.WarningDialogClickListener
{
    final LocationPermissionListener parent;
    final WarningDialog dialog;

    LocationSettingsClickListener(LocationPermissionListener parent, WarningDialog dialog)
    {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button)
    {
        // Only the middle button is acted on; a press on any other button has no effect here.
        if(button.getId() == dialog.getMiddleButton().getId())
        {
            dialog.dismiss();
            //Jump to the location service settings when user click the button
            parent.activity.mPermissionCallback = parent.callback;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            parent.activity.startActivity(intent);
        }
    }
}
