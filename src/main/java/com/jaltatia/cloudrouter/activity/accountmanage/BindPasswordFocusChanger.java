/*
 * Focus hook for the bind screen's password field. When focus leaves and the password is shorter
 * than minPasswordLength, the shared accountWarning view shows the password notice. A long-enough
 * password, or gaining focus, leaves the notice as it is.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * A password shorter than minPasswordLength shows the notice when the field loses focus.
 */
class BindPasswordFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageBindDeviceActivity activity;

    BindPasswordFocusChanger(CloudAccountManageBindDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && activity.passwordInput.getText().length() < CloudAccountManageBindDeviceActivity.minPasswordLength) {
            ViewUtils.setNoticeResText(activity, activity.accountWarning, R.string.cloud_password_input_notice);
        }
    }
}
