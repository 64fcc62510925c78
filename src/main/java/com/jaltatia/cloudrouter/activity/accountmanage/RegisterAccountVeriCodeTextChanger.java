/*
 * Text watcher for the registration code field that hides the shared account warning after any
 * edit. INVISIBLE keeps the warning's space in the layout, so the form does not shift when the
 * warning reappears.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Editing the code clears the notice.
 */
class RegisterAccountVeriCodeTextChanger implements ClearEditText.TextChangeListener {
    final CloudAccountManageRegisteAccountActivity activity;

    RegisterAccountVeriCodeTextChanger(CloudAccountManageRegisteAccountActivity activity) {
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
        activity.accountWarning.setVisibility(android.view.View.INVISIBLE);
    }
}
