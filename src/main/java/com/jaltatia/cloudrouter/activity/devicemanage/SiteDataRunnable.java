/*
 * Tells the site list to redraw its rows; adapter notifications belong on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

class SiteDataRunnable implements Runnable {
    final RuleItemsSiteActivity activity;

    SiteDataRunnable(RuleItemsSiteActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.siteAdapter.notifyDataSetChanged();
    }
}
