/*
 * Runs on the Timer's background thread, not the UI thread, and just calls the domain pick
 * screen's loadSites.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import java.util.TimerTask;

class LoadSitesTimerTask extends TimerTask {
    final TerminalPickDomainActivity activity;

    LoadSitesTimerTask(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.loadSites();
    }
}
