/*
 * Watches the reset-password field: when focus leaves it and CommonUtils.passwordStrength, given
 * the text and the bounds 6 and 10, rates it LEVEL_INVALID, the activity's warning text gets the
 * password input notice.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * A password of fewer than 6 characters shows the notice when the field loses focus.
 */
class ResetPasswordFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageResetPasswordActivity activity;

    ResetPasswordFocusChanger(CloudAccountManageResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus is checked, so typing in the field never brings up the notice.
        if (!hasFocus && CommonUtils.passwordStrength(activity.passwordInput.getText().toString(), 6, 10)
                == CommonUtils.LEVEL_INVALID) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
        }
    }
}
