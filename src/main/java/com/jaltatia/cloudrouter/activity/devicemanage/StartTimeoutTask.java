/*
 * Runs the search window on one Timer, whose thread does the device reads.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts the search and reads the found devices every 2 s. A search that found nothing within
 * SEARCH_TIME ends with the timeout layout.
 */
class StartTimeoutTask implements Runnable {
    static final long SEARCH_TIME = 60000;
    final WifiSonSearchActivity activity;

    StartTimeoutTask(WifiSonSearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.startSearch();
        // The end time is taken once, right after the search starts, and every tick compares
        // against it.
        final long end = System.currentTimeMillis() + SEARCH_TIME;
        Timer timer = new Timer();
        activity.timeoutTimer = timer;
        timer.schedule(new TimerTask() {
            public void run() {
                // With SEARCH_TIME 60000 and a 2000 ms period, about 30 ticks read devices before
                // a tick lands at or past the end.
                if (System.currentTimeMillis() < end) {
                    activity.loadDevices();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Past the end, the timeout layout is shown only while the search is still
                        // running.
                        if (activity.searching) {
                            activity.stopSearching();
                            activity.showTimeoutLayout();
                        }
                    }
                });
            }
        }, 2000, 2000);
    }
}
