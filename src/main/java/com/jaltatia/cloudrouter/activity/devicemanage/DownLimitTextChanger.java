/*
 * Text watcher for the download limit field that toggles its unit icon as the user types.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.text.Editable;

import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * The download field shows the unit only while it holds a number.
 */
class DownLimitTextChanger implements ClearEditText.TextChangeListener {
    final TerminalBandwidthActivity activity;

    DownLimitTextChanger(TerminalBandwidthActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty: the interface requires these two methods, but only the final text matters here.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable editable) {
        // The pattern must match the whole text: "50" shows the unit, while "", "5a" or the
        // not-limit label clear it.
        if (editable.toString().matches("[0-9]+")) {
            activity.setUnitDrawable(activity.downLimitInput.getEditTextWidget());
        } else {
            activity.clearUnitDrawable(activity.downLimitInput.getEditTextWidget());
        }
    }
}
