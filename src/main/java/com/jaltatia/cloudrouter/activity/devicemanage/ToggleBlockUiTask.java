package com.jaltatia.cloudrouter.activity.devicemanage;

/**
 * Shows the loading dialog while the block toggle runs.
 */
class ToggleBlockUiTask implements Runnable {
    final TerminalInfoActivity activity;
    final ToggleBlockTask task;

    ToggleBlockUiTask(TerminalInfoActivity activity, ToggleBlockTask task) {
        this.activity = activity;
        this.task = task;
    }

    public void run() {
        activity.loadingDialog.show();
    }
}
