/*
 * The reverse switch: it shows the account screen's no-login layout and hides the login layout
 * with GONE, so only one of the two is shown afterwards.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class ShowNoLoginLayoutRunnable implements Runnable {
    final CloudAccountManageActivity activity;

    ShowNoLoginLayoutRunnable(CloudAccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.noLoginLayout.setVisibility(View.VISIBLE);
        activity.loginLayout.setVisibility(View.GONE);
    }
}
