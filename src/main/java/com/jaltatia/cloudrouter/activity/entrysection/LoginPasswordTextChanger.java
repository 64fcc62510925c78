/*
 * Re-checks the login screen's button after every edit of the password field.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Each edit of the password re-checks the login button.
 */
class LoginPasswordTextChanger implements ClearEditText.TextChangeListener {
    final LoginCloudActivity activity;

    LoginPasswordTextChanger(LoginCloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // It runs once the edit is applied, so updateLoginButton sees the new text; the two
        // earlier callbacks are left empty.
        activity.updateLoginButton();
    }
}
