/*
 * Second half of a WAN status poll. showWanStatus reads the physical, link and error status on the
 * UI thread and passes them in. This task then runs protocol detection on the executor and posts
 * the code, along with those three values, to WanStatusResult.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Query current status
 */
class WanStatusTask implements Runnable {
    final SettingWanModeActivity owner;
    final int phyStatus;
    final int linkStatus;
    final int errorCode;

    WanStatusTask(final SettingWanModeActivity owner, final int phyStatus,
                  final int linkStatus, final int errorCode) {
        this.owner = owner;
        this.phyStatus = phyStatus;
        this.linkStatus = linkStatus;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        final int result = RouterSettingsApi.detectWanProto();
        owner.activity.runOnUiThread(new WanStatusResult(this, result));
    }
}
