/*
 * Reads the client's current speeds from hostInfo and writes each one as a number and unit pair
 * into four text views.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Shows the client's current upload and download speed (bytes/s from the router) with their units.
 */
class ShowTrafficTask implements Runnable {
    final HostInfoActivity activity;

    ShowTrafficTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Bytes/s are divided by 1024 first, so formatSpeed receives KB/s; for example, 2048
        // becomes 2.0. The text comes back in the Bundle under the keys "speed" and "unit".
        Bundle up = CommonUtils.formatSpeed((double) activity.hostInfo.up_speed / 1024.0, 1);
        activity.upSpeedText.setText(up.getString("speed"));
        activity.upSpeedUnitText.setText(up.getString("unit"));
        Bundle down = CommonUtils.formatSpeed((double) activity.hostInfo.down_speed / 1024.0, 1);
        activity.downSpeedText.setText(down.getString("speed"));
        activity.downSpeedUnitText.setText(down.getString("unit"));
    }
}
