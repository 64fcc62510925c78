package com.jaltatia.cloudrouter.activity.devicemanage;

import java.util.TimerTask;

/**
 * On each timer tick, reloads the website rules on the timer's thread through refreshRules.
 */
class SiteRefreshTask extends TimerTask {
    final RuleItemsSiteActivity activity;

    SiteRefreshTask(RuleItemsSiteActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshRules();
    }
}
