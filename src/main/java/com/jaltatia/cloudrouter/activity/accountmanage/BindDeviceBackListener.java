/*
 * Title-bar back button of the bind screen. It leaves exactly as the system back key does, by
 * calling onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class BindDeviceBackListener implements View.OnClickListener {
    final CloudAccountManageBindDeviceActivity activity;

    BindDeviceBackListener(CloudAccountManageBindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
