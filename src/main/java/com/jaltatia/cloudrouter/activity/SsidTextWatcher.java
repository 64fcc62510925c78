package com.jaltatia.cloudrouter.activity;

import android.text.Editable;
import android.view.View;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Typing in the 2.4G password: the save button shows while the screen differs from the loaded
 * settings.
 */
class SsidTextWatcher implements ClearEditText.TextChangeListener {
    final CloudWlanHostSettings activity;

    SsidTextWatcher(CloudWlanHostSettings activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // isSettingsUnchanged is true when the screen differs from the loaded settings
        activity.getRightButton().setVisibility(activity.wlanEntity != null && activity.isSettingsUnchanged()
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
