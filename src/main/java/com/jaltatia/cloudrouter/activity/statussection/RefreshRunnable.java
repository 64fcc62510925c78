package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * One refresh while the screen is shown: without a spec it is fetched quietly; with one, the
 * status, speed, Wi-Fi, HNAT, messages and boot-up notices are fetched. The status task holds the
 * semaphore, so refreshes do not pile up behind a slow router.
 */
class RefreshRunnable implements Runnable {
    final TPRouterStatusActivity activity;

    RefreshRunnable(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.paused) {
            return;
        }
        if (MainApplication.getModuleSpec() == null) {
            activity.runModuleTask();
            return;
        }
        if (!activity.loadSemaphore.tryAcquire()) {
            return;
        }
        activity.loading = true;
        activity.runStatusTask();
        activity.runSpeedTask();
        activity.runWlanTask();
        activity.runMsgTask();
        if (MainApplication.sSupportHnat) {
            activity.runHnatTask();
        }
        activity.runLogTask();
    }
}
