/*
 * Opens the update dialog with the check tip only when it is hidden, so later polls keep the
 * status text that ExtCheckResultTask sets.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.R;

class ShowExtCheckDialogTask implements Runnable {

    final CheckExtUpdateTask task;

    ShowExtCheckDialogTask(CheckExtUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.activity.updateDialog.isShowing()) {
            task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_tip);
            task.activity.updateDialog.show();
        }
    }
}
