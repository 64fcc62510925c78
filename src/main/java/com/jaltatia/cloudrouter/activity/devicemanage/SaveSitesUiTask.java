package com.jaltatia.cloudrouter.activity.devicemanage;

/**
 * Redraws the site list once it is loaded; from then on a new rule can be added.
 */
class SaveSitesUiTask implements Runnable {
    final TerminalPickDomainActivity activity;

    SaveSitesUiTask(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.siteAdapter.notifyDataSetChanged();
        activity.addRuleText.setEnabled(true);
    }
}
