package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.LinearLayout;

/**
 * A tapped row of a time rule (start, end, days) opens its picker and closes the others; a tap on
 * the open row closes it.
 */
class SettingsLayoutClickListener implements View.OnClickListener {
    final HostInternetLimitSettingsActivity activity;
    final View subview;
    final LinearLayout layout;
    final LinearLayout[] layouts;

    SettingsLayoutClickListener(HostInternetLimitSettingsActivity activity, View subview, LinearLayout layout, LinearLayout[] layouts) {
        this.activity = activity;
        this.subview = subview;
        this.layout = layout;
        this.layouts = layouts;
    }

    @Override
    public void onClick(View v) {
        boolean open = subview.getVisibility() == View.VISIBLE;
        for (LinearLayout other : layouts) {
            activity.collapseLayout(other);
        }
        if (!open) {
            activity.expandLayout(layout);
        }
    }
}
