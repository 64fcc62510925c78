/*
 * Opens the check dialog and marks the extender's row with status 2 on the UI thread, skipping
 * both when the dialog is already showing.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

class ShowCheckDialogTask implements Runnable {

    final UpdateWifiSonTask task;

    ShowCheckDialogTask(UpdateWifiSonTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.activity.checkDialog.isShowing()) {
            task.activity.checkDialog.show();
            task.activity.setItemStatus(task.position, 2);
        }
    }
}
