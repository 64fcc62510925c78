package com.jaltatia.cloudrouter.activity;

/**
 * Shows the selected client of the clients' tab (the first when the selection is gone) above the
 * grids.
 */
class PageViewsUiUpdater implements Runnable {
    final RouterTerminalActivity activity;

    PageViewsUiUpdater(RouterTerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.hostList.isEmpty()) {
            return;
        }
        if (activity.getCurrentPage() < 0 || activity.getCurrentPage() >= activity.hostList.size()) {
            activity.setCurrentPage(0);
        }
        activity.showHostInfo(activity.hostList.get(activity.getCurrentPage()));
    }
}
