/*
 * Title-bar back button of the account screen. It leaves the same way as the system back key,
 * through onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class CloudAccountManageBackListener implements View.OnClickListener {
    final CloudAccountManageActivity activity;

    CloudAccountManageBackListener(CloudAccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
