/*
 * Switches the account screen to its logged-in view by hiding the no-login layout and showing the
 * login layout; GONE also frees the hidden layout's space.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class ShowLoginLayoutRunnable implements Runnable {
    final CloudAccountManageActivity activity;

    ShowLoginLayoutRunnable(CloudAccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.noLoginLayout.setVisibility(View.GONE);
        activity.loginLayout.setVisibility(View.VISIBLE);
    }
}
