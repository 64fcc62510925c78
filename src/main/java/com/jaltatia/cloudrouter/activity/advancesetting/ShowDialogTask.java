/*
 * Shows the save's progress dialog; SaveTask posts this to the UI thread before the blocking call.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

class ShowDialogTask implements Runnable {
    final SaveTask task;

    ShowDialogTask(SaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog.show();
    }
}
