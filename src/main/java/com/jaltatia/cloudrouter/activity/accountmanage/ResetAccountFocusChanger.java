/*
 * Focus listener on the reset account field. Gaining focus does nothing, and losing focus runs the
 * activity's account check.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * The account is checked when its field loses focus.
 */
class ResetAccountFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageResetAccountActivity activity;

    ResetAccountFocusChanger(CloudAccountManageResetAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            activity.checkAccountInput();
        }
    }
}
