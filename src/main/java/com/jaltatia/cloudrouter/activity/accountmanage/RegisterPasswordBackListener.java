/*
 * Back button on the registration password screen, handled the same as the system back key through
 * onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class RegisterPasswordBackListener implements View.OnClickListener {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterPasswordBackListener(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
