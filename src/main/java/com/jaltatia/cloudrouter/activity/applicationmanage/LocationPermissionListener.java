/*
 * Reacts to the result of a location permission request made for the plugin activity. On grant
 * with location services on, it runs the callback at once. On grant with services off, it shows a
 * dialog that can lead to location settings. On denial, it shows a dialog that can lead to this
 * app's details screen. The callback is shared with both click listeners, which hand it to the
 * activity to run on resume.
 */
package com.jaltatia.cloudrouter.activity.applicationmanage;

import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.PermissionUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.List;

class LocationPermissionListener implements PermissionUtil.PermissionListener
{
    final PluginWebViewActivity activity;
    final Clearable callback;
    
    LocationPermissionListener(PluginWebViewActivity activity, final Clearable callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onGranted(List<String> grantedList)
    {
        
        if (AppUtil.isLocationEnabled(activity))
        {
            callback.clear();
        }
        else
        {
            // Show the warning dialog if the location service haven't been opened
            final WarningDialog dialog = AppUtil.buildLocationServiceDialog(activity);
            dialog.setButtonClickListener(new LocationSettingsClickListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void onDenied(List<String> deniedList, boolean isAlwaysDenied)
    {
        // The denied list and isAlwaysDenied are not consulted, so the same dialog appears for a
        // one-time denial and a permanent one.
        final WarningDialog dialog = AppUtil.buildLocationPermissionDialog(activity);
        dialog.setButtonClickListener(new AppDetailsClickListener(this, dialog));
        dialog.show();
    }
}
