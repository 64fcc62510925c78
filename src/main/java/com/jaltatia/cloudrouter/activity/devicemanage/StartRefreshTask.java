package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.util.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * After a search the list of found devices keeps being read at the refresh interval.
 */
class StartRefreshTask implements Runnable {
    final WifiSonSearchActivity activity;

    StartRefreshTask(WifiSonSearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Timer timer = new Timer();
        activity.refreshTimer = timer;
        timer.schedule(new TimerTask() {
            public void run() {
                activity.loadDevices();
            }
        }, AppUtil.getRefreshInterval(), AppUtil.getRefreshInterval());
    }
}
