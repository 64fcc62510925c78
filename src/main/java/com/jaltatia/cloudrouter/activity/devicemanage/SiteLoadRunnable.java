package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * Reads the clients' forbid_domain lists and the website rules, then shows the rules. The refresh
 * flag is released either way.
 */
class SiteLoadRunnable implements Runnable {
    final RuleItemsSiteActivity activity;

    SiteLoadRunnable(RuleItemsSiteActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (MainApplication.getRouterComm().callSlpMethod("get {hosts_info [host_info [forbid_domain", 10) == 0) {
            activity.loadRules();
            // refreshList enables the add button, a view, so it runs on the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.refreshList();
                }
            });
        }
        activity.releaseRefresh();
    }
}
