package com.jaltatia.cloudrouter.activity.devicemanage;

/**
 * A blocked client has no internet time to limit, so its time limit button is off.
 */
class RefreshInternetUiTask implements Runnable {
    final TerminalInfoActivity activity;

    RefreshInternetUiTask(TerminalInfoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.internetLimitButton.setEnabled(activity.host.blocked == 0);
    }
}
