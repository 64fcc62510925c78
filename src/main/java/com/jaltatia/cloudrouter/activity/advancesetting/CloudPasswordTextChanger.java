package com.jaltatia.cloudrouter.activity.advancesetting;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Checks the password as it is typed, so a refused character shows the length tip at once.
 */
class CloudPasswordTextChanger implements ClearEditText.TextChangeListener {
    final CloudFileShareSettings activity;

    CloudPasswordTextChanger(CloudFileShareSettings activity) {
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
        activity.passwordEditor.isValid();
    }
}
