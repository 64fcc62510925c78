/*
 * Text watcher for the reset account field; after each edit the activity recomputes the code
 * button, so that button follows the account text.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Each edit of the account re-checks the code button.
 */
class ResetAccountTextChanger implements ClearEditText.TextChangeListener {
    final ResetCloudAccountActivity activity;

    ResetAccountTextChanger(ResetCloudAccountActivity activity) {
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
        // Only the code button is refreshed; no next button is touched here.
        activity.updateVericodeButton();
    }
}
