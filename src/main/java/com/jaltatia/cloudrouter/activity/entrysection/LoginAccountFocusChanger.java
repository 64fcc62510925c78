package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Checks the account when its field loses focus; an invalid one shows the notice.
 */
class LoginAccountFocusChanger implements ClearEditText.FocusChangeListener {
    final LoginCloudActivity activity;

    LoginAccountFocusChanger(LoginCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.checkPhoneNumber(activity, activity.warningText, activity.accountInput);
        }
    }
}
