/*
 * Back button on the reset password screen; a click acts like the system back key by calling
 * onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class ResetPasswordBackListener implements View.OnClickListener {
    final CloudAccountManageResetPasswordActivity activity;

    ResetPasswordBackListener(CloudAccountManageResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
