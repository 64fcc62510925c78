/*
 * Ends the verification-code countdown. It removes any pending countdownRunnable from the handler
 * so that no tick fires after the reset, zeroes both counters, restores the button's label and
 * runs the account check again.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import com.jaltatia.cloudrouter.R;

class RegisterAccountCountdownResetRunnable implements Runnable {
    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountCountdownResetRunnable(CloudAccountManageRegisteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.removeCallbacks(activity.countdownRunnable);
        activity.countdown = 0;
        activity.countdownStep = 0;
        activity.getVeriCodeButton.setText(R.string.register_get_vericode);
        activity.checkAccountInput();
    }
}
