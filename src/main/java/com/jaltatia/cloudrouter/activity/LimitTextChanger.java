package com.jaltatia.cloudrouter.activity;

import android.widget.EditText;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Base of the two limit fields' text changers: the unit follows the text, shown for a number and
 * hidden for a blank field or the "no limit" text.
 */
abstract class LimitTextChanger implements ClearEditText.TextChangeListener {
    final HostInfoBandwidthActivity activity;

    LimitTextChanger(HostInfoBandwidthActivity activity) {
        this.activity = activity;
    }

    final void updateUnit(EditText editText) {
        if (editText.getText().toString().matches("\\d+")) {
            activity.showUnitDrawable(editText);
        } else {
            activity.hideUnitDrawable(editText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
