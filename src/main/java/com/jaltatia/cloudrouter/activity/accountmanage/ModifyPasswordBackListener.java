/*
 * Title-bar back button of the change-password screen. It leaves exactly as the system back key
 * does, through onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

class ModifyPasswordBackListener implements View.OnClickListener {
    final CloudAccountModifyPasswordActivity activity;

    ModifyPasswordBackListener(CloudAccountModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
