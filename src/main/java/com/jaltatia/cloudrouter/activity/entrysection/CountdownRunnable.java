package com.jaltatia.cloudrouter.activity.entrysection;

/**
 * Counts timerTick down once a second while the code is valid; at 0 the code button is unlocked.
 */
class CountdownRunnable implements Runnable {
    final RegisterCloudAccountActivity activity;

    CountdownRunnable(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshCountdown();
        if (activity.timerTick > 0) {
            activity.timerTick--;
            activity.handler.postDelayed(this, 1000);
        } else {
            activity.codeSent = 0;
            activity.updateCodeButton();
        }
    }
}
