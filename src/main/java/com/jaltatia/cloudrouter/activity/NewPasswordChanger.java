package com.jaltatia.cloudrouter.activity;

import android.text.Editable;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Stages the typed new password with the router session, which checks it against the router's
 * password rules; a refused one shows the session's error tip.
 */
class NewPasswordChanger implements ClearEditText.TextChangeListener {
    final RouterModifyAdminPasswordActivity activity;

    NewPasswordChanger(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int result = MainApplication.getRouterComm().setSlpStringValue("system", "chg_pwd", "new_pwd", s.toString());
        if (result < 0) {
            ViewUtils.setNoticeString(activity, activity.warningText, MainApplication.getRouterComm().getLastErrorMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
