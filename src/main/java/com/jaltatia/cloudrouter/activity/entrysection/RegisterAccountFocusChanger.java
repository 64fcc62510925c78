package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Checks the account when its field loses focus; an invalid one shows the notice.
 */
class RegisterAccountFocusChanger implements ClearEditText.FocusChangeListener {
    final RegisterCloudAccountActivity activity;

    RegisterAccountFocusChanger(RegisterCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.checkPhoneNumber(activity, activity.warningText, activity.phoneInput);
        }
    }
}
