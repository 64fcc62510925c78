/*
 * Runs on each tab switch to recolour the two fixed labels.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.widget.TabHost;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

/**
 * Marks the chosen tab's label white and the other deep blue.
 */
class TerminalTabListener implements TabHost.OnTabChangeListener {
    final RouterTerminalActivityNew activity;
    /**
     * Label of the "tab1" tab.
     */
    final TextView leftLabel;
    /**
     * Label of the other tab.
     */
    final TextView rightLabel;

    TerminalTabListener(RouterTerminalActivityNew activity, TextView leftLabel, TextView rightLabel) {
        this.activity = activity;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    public void onTabChanged(String tabId) {
        // Any id other than "tab1", null included, counts as the right tab, since equals is called
        // on the literal.
        boolean left = "tab1".equals(tabId);
        leftLabel.setTextColor(activity.getResources().getColor(left ? R.color.white : R.color.deep_blue));
        rightLabel.setTextColor(activity.getResources().getColor(left ? R.color.deep_blue : R.color.white));
    }
}
