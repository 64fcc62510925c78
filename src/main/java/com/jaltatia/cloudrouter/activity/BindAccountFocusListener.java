package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Checks the account when its field loses focus; an invalid one shows the notice.
 */
class BindAccountFocusListener implements ClearEditText.FocusChangeListener {
    final BindCloudAccountActivity activity;

    BindAccountFocusListener(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.checkPhoneNumber(activity, activity.warningText, activity.accountInput);
        }
    }
}
