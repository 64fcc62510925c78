/*
 * Bind button handler. It checks the account, then the password, and starts the bind request only
 * when both pass. Each failed check leaves a notice and stops.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A valid account with a password of minPasswordLength or more is bound to the router.
 */
class BindButtonClickListener implements View.OnClickListener {
    final CloudAccountManageBindDeviceActivity activity;

    BindButtonClickListener(CloudAccountManageBindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The account check runs first; when it fails, nothing else here writes the notice.
        if (!ViewUtils.checkPhoneNumber(activity, activity.accountWarning, activity.accountInput)) {
            return;
        }
        // The password notice reuses the account's notice view.
        if (activity.passwordInput.getText().length() < CloudAccountManageBindDeviceActivity.minPasswordLength) {
            ViewUtils.setNoticeResText(activity, activity.accountWarning, R.string.cloud_password_input_notice);
            return;
        }
        activity.requestBindDevice();
    }
}
