/*
 * Listens to the end-time picker of an internet-limit rule and stores the chosen time on the rule
 * and in its text.
 */
package com.jaltatia.cloudrouter.activity;

import android.widget.TimePicker;

import java.util.Locale;

/**
 * The end picker sets the rule's end time ("HH:mm") and its text.
 */
class EndTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final HostInternetLimitSettingsActivity activity;

    EndTimeChangedListener(HostInternetLimitSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Locale.US keeps ASCII digits whatever the device locale, and %02d pads each field, so
        // 7:05 becomes "07:05".
        activity.rule.setEndTime(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        // The text is read back from the rule, so it shows exactly what was stored.
        activity.endTimeText.setText(activity.rule.getEndTime());
    }
}
