/*
 * Text watcher for the reset code field; each edit hides the warning text, and unlike the
 * registration code watcher it refreshes no button.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Editing the code clears the notice.
 */
class ResetVericodeTextChanger implements ClearEditText.TextChangeListener {
    final ResetCloudAccountActivity activity;

    ResetVericodeTextChanger(ResetCloudAccountActivity activity) {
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
        // INVISIBLE keeps the notice's space in the layout.
        activity.warningText.setVisibility(android.view.View.INVISIBLE);
    }
}
