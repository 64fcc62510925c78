package com.jaltatia.cloudrouter.activity;

import java.util.TimerTask;

/**
 * Timer tick of the internet time rules: asks the router for them again.
 */
class PlanRulesRefreshTask extends TimerTask {
    final HostInternetLimitActivity activity;

    PlanRulesRefreshTask(HostInternetLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestPlanRules();
    }
}
