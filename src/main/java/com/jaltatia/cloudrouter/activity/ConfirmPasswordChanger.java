/*
 * Checks the admin password screen's confirmation text against the new-password field after each
 * edit, and either shows the mismatch notice or hides the shared warning text.
 */
package com.jaltatia.cloudrouter.activity;

import android.text.Editable;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Warns while the confirmation differs from the new password.
 */
class ConfirmPasswordChanger implements ClearEditText.TextChangeListener {
    final RouterModifyAdminPasswordActivity activity;

    ConfirmPasswordChanger(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check looks at the whole text on both sides, so a confirmation that is only part of
        // the new password (for example "abc" against "abcd") still gets the mismatch notice.
        if (!CommonUtils.equals(s.toString(), activity.newPasswordEditor.getText().toString())) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.password_not_match);
        } else {
            // INVISIBLE, unlike GONE, keeps the warning's space in the layout, so the form does
            // not shift as the warning comes and goes.
            activity.warningText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
