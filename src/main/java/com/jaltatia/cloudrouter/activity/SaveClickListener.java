package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.entity.WirelessEntity;

/**
 * Save of the band options: changed values go to the router as that band's host settings (2.4
 * GHz for wifitype 0, else 5 GHz); unchanged ones just close the screen.
 */
class SaveClickListener implements View.OnClickListener {
    final CloudWlanHostSettingsOptions this$0;

    SaveClickListener(CloudWlanHostSettingsOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (!this$0.isSettingsChanged()) {
            this$0.finish();
            return;
        }
        WirelessEntity entity = new WirelessEntity();
        if (this$0.wifiType == 0) {
            entity.wlan_host_2g = this$0.editedEntity;
        } else {
            entity.wlan_host_5g = this$0.editedEntity;
        }
        this$0.applyWlanSettings(entity);
    }
}
