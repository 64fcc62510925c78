/*
 * Runs after a reboot or reset succeeds and the router-reported wait has passed: it closes the
 * progress dialog, then tells the topo activity which operation finished.
 */
package com.jaltatia.reactnative.componententry;

class DismissAndNotifyTask implements Runnable {

    final RebootOrResetTask task;

    DismissAndNotifyTask(RebootOrResetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.dismiss();
        // isReboot picks notifyRebootDone or notifyResetDone, so the React side gets the
        // completion code for the operation that actually ran.
        if (task.isReboot) {
            task.activity.notifyRebootDone();
        } else {
            task.activity.notifyResetDone();
        }
    }
}
