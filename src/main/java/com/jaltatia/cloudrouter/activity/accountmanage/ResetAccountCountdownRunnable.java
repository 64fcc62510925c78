package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;

/**
 * Shows the seconds left on the code button once a second (countdownStep counts the ticks); at 0
 * the countdown is reset.
 */
class ResetAccountCountdownRunnable implements Runnable {
    final CloudAccountManageResetAccountActivity activity;

    ResetAccountCountdownRunnable(CloudAccountManageResetAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.countdown > 0) {
            activity.getVeriCodeButton.setText(activity.getString(R.string.account_send_again_countdown,
                    String.valueOf(activity.countdown)));
            activity.countdown--;
            activity.countdownStep++;
            activity.handler.postDelayed(this, 1000);
        } else {
            activity.resetCountdown();
        }
    }
}
