/*
 * Handles the two-button dialog shown after location permission is denied. The right button parks
 * the pending callback on the activity and opens this app's system details screen, so that the
 * activity's onResume runs the callback when the user returns. Any other button runs the callback
 * at once. Both paths dismiss the dialog.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.jaltatia.cloudrouter.widget.WarningDialog;

class AppDetailsClickListener implements WarningDialog.WarningDialogClickListener
{
    final LocationPermissionListener parent;
    final WarningDialog dialog;
    
    AppDetailsClickListener(LocationPermissionListener parent, WarningDialog dialog)
    {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button)
    {
        // Buttons are told apart only by view id, so the right button's id must differ from the
        // other buttons' ids.
        if(button.getId() == dialog.getRightButton().getId())
        {
            //Jump to the application details window if the user click the
            //setting button when location permission have been denied
            parent.activity.mPermissionCallback = parent.callback;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", parent.activity.getPackageName(), null));
            parent.activity.startActivity(intent);
        }
        else
        {
            // Runs the callback right away, with no permission change, in the same way a grant
            // with location on would.
            parent.callback.clear();
        }
        dialog.dismiss();
    }
}
