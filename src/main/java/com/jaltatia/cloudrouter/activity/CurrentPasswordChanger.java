/*
 * Sends every edit of the current-password field to the router connection as the old_pwd value of
 * the system chg_pwd setting, and shows a warning when the call reports that it was refused.
 */
package com.jaltatia.cloudrouter.activity;

import android.text.Editable;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Stages the typed current password with the router session; one it refuses shows a warning.
 */
class CurrentPasswordChanger implements ClearEditText.TextChangeListener {
    final RouterModifyAdminPasswordActivity activity;

    CurrentPasswordChanger(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on each keystroke, so the staged value always follows the full text; typing
        // "ab" sends "a" and then "ab".
        int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "old_pwd", s.toString());
        // Only a negative result shows the warning. Zero or a positive result leaves the warning
        // as it was, because nothing here hides it.
        if (result < 0) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.password_old_not_meet_require);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
