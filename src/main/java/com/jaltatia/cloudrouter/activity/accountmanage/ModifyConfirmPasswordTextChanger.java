/*
 * Text-change hook for the confirm-password field of the change-password screen. Any edit hides
 * warningText, the view that all three password fields share, so a mismatch or length warning goes
 * away as soon as the user types again.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Editing a password field clears the warning.
 */
class ModifyConfirmPasswordTextChanger implements ClearEditText.TextChangeListener {
    final CloudAccountModifyPasswordActivity activity;

    ModifyConfirmPasswordTextChanger(CloudAccountModifyPasswordActivity activity) {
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
        activity.warningText.setVisibility(android.view.View.INVISIBLE);
    }
}
