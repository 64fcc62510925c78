/*
 * Copies the activity's current host record into its detail views: the link-type label, IP, MAC,
 * and upload and download speeds with their units.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * Shows how the client is connected, its addresses and its current speeds in KB/s.
 */
class UpdateSpeedUiTask implements Runnable {
    final TerminalInfoActivity activity;

    UpdateSpeedUiTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int[] types = {R.string.host_info_type_wired, R.string.host_info_type_2g, R.string.host_info_type_5g};
        // wifi_mode indexes the three labels; any value outside 0 to 2, such as -1 or 3, falls
        // back to index 0, the wired label.
        activity.typeText.setText(types[activity.host.wifi_mode >= 0 && activity.host.wifi_mode < 3 ? activity.host.wifi_mode : 0]);
        activity.ipText.setText(activity.host.ip);
        activity.macText.setText(activity.host.mac);
        activity.upSpeedText.setText(AppUtil.formatSpeed(2, activity.host.up_speed));
        activity.upSpeedUnitText.setText(AppUtil.getSpeedUnit(2));
        activity.downSpeedText.setText(AppUtil.formatSpeed(2, activity.host.down_speed));
        activity.downSpeedUnitText.setText(AppUtil.getSpeedUnit(2));
    }
}
