/*
 * Focus listener for the registration password field. It runs the same strength check as the
 * confirm button, with the arguments 6 and 10, but only when focus is lost, so this listener
 * raises no warning while the user types.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * A password of fewer than 6 characters shows the warning when the field loses focus.
 */
class RegisterPasswordFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageRegistePasswordActivity activity;

    RegisterPasswordFocusChanger(CloudAccountManageRegistePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && CommonUtils.passwordStrength(activity.passwordInput.getText().toString(), 6, 10)
                == CommonUtils.LEVEL_INVALID) {
            activity.showPasswordWarning();
        }
    }
}
