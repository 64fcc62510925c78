/*
 * Text watcher for the registration account field that calls the activity's account check after
 * every completed edit, including one that empties the field.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Each edit of the account re-checks it and the code button.
 */
class RegisterAccountTextChanger implements ClearEditText.TextChangeListener {
    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountTextChanger(CloudAccountManageRegisteAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * The before-change and on-change callbacks stay empty because the check needs only the
     * finished text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.checkAccountInput();
    }
}
