/*
 * Focus hook for the register screen's account field. Losing focus runs checkAccountInput, the
 * same check that the code button and the countdown reset use; gaining focus does nothing.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * The account is checked when its field loses focus.
 */
class RegisterAccountFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountFocusChanger(CloudAccountManageRegisteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            activity.checkAccountInput();
        }
    }
}
