package com.jaltatia.cloudrouter.activity.statussection;

/**
 * Shows the stored boot-up notices of this router once per screen (showBootupMessages reads the
 * message store).
 */
class LogFetchTask implements Runnable {
    final TPRouterStatusActivity activity;

    LogFetchTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showBootupMessages();
            }
        });
    }
}
