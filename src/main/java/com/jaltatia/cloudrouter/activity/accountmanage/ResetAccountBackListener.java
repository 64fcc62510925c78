/*
 * Back button on the reset account screen; a click acts like the system back key by calling
 * onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class ResetAccountBackListener implements View.OnClickListener {
    final CloudAccountManageResetAccountActivity activity;

    ResetAccountBackListener(CloudAccountManageResetAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
