package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped day (Monday first) is set on the rule as checked or not, and the days' text follows.
 */
class WeekItemClickListener implements AdapterView.OnItemClickListener {
    final HostInternetLimitSettingsActivity activity;

    WeekItemClickListener(HostInternetLimitSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.rule.setIndexDay(position, activity.weekList.isItemChecked(position) ? 1 : 0);
        activity.weekText.setText(activity.rule.toRepeat());
    }
}
