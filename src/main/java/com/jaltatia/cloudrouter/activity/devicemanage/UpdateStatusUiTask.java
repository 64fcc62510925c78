package com.jaltatia.cloudrouter.activity.devicemanage;

/**
 * Shows what follows from the client's blocked state: the block button and the limit buttons.
 */
class UpdateStatusUiTask implements Runnable {
    final TerminalInfoActivity activity;

    UpdateStatusUiTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        new RefreshBlockUiTask(activity).run();
        new RefreshBandwidthUiTask(activity).run();
        new RefreshInternetUiTask(activity).run();
    }
}
