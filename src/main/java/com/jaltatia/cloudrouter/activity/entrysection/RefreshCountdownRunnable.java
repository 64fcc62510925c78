/*
 * Sets the registration code button's label from the activity's timerTick: the seconds left while
 * it is above zero, otherwise the plain get-code text.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.R;

class RefreshCountdownRunnable implements Runnable {
    final RegisterCloudAccountActivity activity;

    RefreshCountdownRunnable(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A tick of zero or below shows the plain label.
        if (activity.timerTick > 0) {
            activity.getCodeButton.setText(activity.getString(R.string.account_send_again_countdown, String.valueOf(activity.timerTick)));
        } else {
            activity.getCodeButton.setText(R.string.register_get_vericode);
        }
    }
}
