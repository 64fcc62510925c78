/*
 * Title-bar back button of the register screen. It leaves the same way as the system back key,
 * through onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class RegisterAccountBackListener implements View.OnClickListener {
    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountBackListener(CloudAccountManageRegisteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
