/*
 * Each change on the time picker writes the start time into the rule being edited, then shows the
 * stored value in the start row's text.
 */
package com.jaltatia.cloudrouter.activity;

import android.widget.TimePicker;

import java.util.Locale;

/**
 * The start picker sets the rule's start time ("HH:mm") and its text.
 */
class StartTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final HostInternetLimitSettingsActivity activity;

    StartTimeChangedListener(HostInternetLimitSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Locale.US with %02d keeps the digits Western and zero-padded; for example, 7 and 5 give
        // "07:05".
        activity.rule.setStartTime(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        activity.startTimeText.setText(activity.rule.getStartTime());
    }
}
