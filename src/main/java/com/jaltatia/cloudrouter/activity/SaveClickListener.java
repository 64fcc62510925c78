package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.entity.WirelessEntity;

/**
 * Save of the band options: changed values go to the router as that band's host settings (2.4
 * GHz for wifitype 0, else 5 GHz); unchanged ones just close the screen.
 */
class SaveClickListener implements View.OnClickListener {
    final CloudWlanHostSettingsOptions activity;

    SaveClickListener(CloudWlanHostSettingsOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isSettingsChanged()) {
            activity.finish();
            return;
        }
        WirelessEntity entity = new WirelessEntity();
        if (activity.wifiType == 0) {
            entity.wlan_host_2g = activity.editedEntity;
        } else {
            entity.wlan_host_5g = activity.editedEntity;
        }
        activity.applyWlanSettings(entity);
    }
}
