/*
 * Shows the activity's result dialog with the given message, creating the dialog on first use. It
 * passes 3000 to showThenRun together with an ExitTask, which then restarts the app or closes the
 * screen.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.widget.RightResultDialog;

class ToastTask implements Runnable {
  final ModifyAdminPwdActivity activity;
  final int resId;
  final boolean restart;

  ToastTask(ModifyAdminPwdActivity activity, int result, boolean restart) {
    this.activity = activity;
    this.resId = result;
    this.restart = restart;
  }

  @Override
  public void run() {
    if (activity.toast == null) {
      activity.toast = new RightResultDialog(activity.context);
    }

    activity.toast.getResultText().setText(resId);
    activity.toast.showThenRun(3000, new ExitTask(this));
  }
}
