/*
 * Text watcher for the registration code field; after each edit it has the activity recompute the
 * next button, so that button follows the current code text.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Each edit of the code re-checks the next button.
 */
class RegisterCodeTextChanger implements ClearEditText.TextChangeListener {
    final RegisterCloudAccountActivity activity;

    RegisterCodeTextChanger(RegisterCloudAccountActivity activity) {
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
        // Unlike the account watcher, this one does not refresh the code button.
        activity.updateNextButton();
    }
}
