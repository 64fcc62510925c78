/*
 * Text watcher for the reset password field; after any edit it hides the shared warning text,
 * including a notice from the repeat field or the cloud.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Editing the password clears the notice.
 */
class ResetPasswordTextChanger implements ClearEditText.TextChangeListener {
    final ResetCloudPasswordActivity activity;

    ResetPasswordTextChanger(ResetCloudPasswordActivity activity) {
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
        // INVISIBLE, not GONE, so the layout keeps its space.
        activity.warningText.setVisibility(android.view.View.INVISIBLE);
    }
}
