package com.jaltatia.cloudrouter.activity.accountmanage;

/**
 * A known account shows the bound layout; without one the unbound layout shows while the router
 * is asked for its account.
 */
class RefreshViewsRunnable implements Runnable {
    final CloudAccountManageActivity activity;

    RefreshViewsRunnable(CloudAccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.username == null || activity.username.length() == 0) {
            activity.showNoLoginLayout();
            activity.requestAccountInfo();
        } else {
            activity.showLoginLayout();
        }
    }
}
