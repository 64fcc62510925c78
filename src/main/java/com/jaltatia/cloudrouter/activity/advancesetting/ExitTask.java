/*
 * Runs once the result dialog is done, reading the restart flag and the activity from its
 * ToastTask: it restarts the app through AppUtil when restart is set, and otherwise finishes the
 * activity.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.util.AppUtil;

class ExitTask implements Runnable {
  final ToastTask toastTask;

  ExitTask(ToastTask toastTask) {
    this.toastTask = toastTask;
  }

  @Override
  public void run() {
    boolean restart = toastTask.restart;
    ModifyAdminPwdActivity activity = toastTask.activity;
    if (restart) {
      AppUtil.restartInitAppType10(activity);
    } else {
      activity.finish();
    }
  }
}
