/*
 * Runs on the Timer's background thread, not the UI thread, and just calls the site limit screen's
 * fetchRules.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import java.util.TimerTask;

class FetchRulesTimerTask extends TimerTask {
    final TerminalSiteLimitActivity activity;

    FetchRulesTimerTask(TerminalSiteLimitActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.fetchRules();
    }
}
