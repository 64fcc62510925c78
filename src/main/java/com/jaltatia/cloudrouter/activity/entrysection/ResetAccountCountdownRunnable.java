/*
 * Countdown for the reset code button: each run above zero shows timerTick, decrements it and
 * reposts itself after 1000 ms.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.R;

/**
 * Shows the seconds left on the code button once a second; at 0 the button is unlocked.
 */
class ResetAccountCountdownRunnable implements Runnable {
    final ResetCloudAccountActivity activity;

    ResetAccountCountdownRunnable(ResetCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.timerTick > 0) {
            activity.vericodeButton.setText(activity.getString(R.string.account_send_again_countdown, String.valueOf(activity.timerTick)));
            activity.timerTick--;
            activity.handler.postDelayed(this, 1000);
        } else {
            activity.vericodeButton.setText(R.string.register_get_vericode);
            // countdownState goes back to 0 before updateVericodeButton; starting from 3, the
            // label shows 3, 2, 1 and then the plain text.
            activity.countdownState = 0;
            activity.updateVericodeButton();
        }
    }
}
