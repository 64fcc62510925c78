/*
 * Implements ClearEditText.TextChangeListener for the password field. The before and on callbacks
 * stay empty, and only afterTextChanged acts.
 */
package com.jaltatia.cloudrouter.activity;

import android.text.Editable;
import android.view.View;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Editing the password clears the notice.
 */
class BindPasswordTextWatcher implements ClearEditText.TextChangeListener {
    final BindCloudAccountActivity activity;

    BindPasswordTextWatcher(BindCloudAccountActivity activity) {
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
        // INVISIBLE rather than GONE keeps the notice's space, so the fields do not move as it
        // hides.
        activity.warningText.setVisibility(View.INVISIBLE);
    }
}
