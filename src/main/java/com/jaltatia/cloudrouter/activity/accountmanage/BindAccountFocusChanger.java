package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Checks the account when its field loses focus; an invalid one shows the notice.
 */
class BindAccountFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageBindDeviceActivity activity;

    BindAccountFocusChanger(CloudAccountManageBindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.checkPhoneNumber(activity, activity.accountWarning, activity.accountInput);
        }
    }
}
