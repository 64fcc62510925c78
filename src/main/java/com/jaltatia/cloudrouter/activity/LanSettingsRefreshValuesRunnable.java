/*
 * Fills the settings screen from activity.lanInfo and ipMode, so both must be set before this
 * runs, as LanSettingsInfoCallback does just before refreshValues.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;

/**
 * Shows the loaded LAN settings on the UI thread: mode, MAC, address and netmask, and the save
 * button.
 */
class LanSettingsRefreshValuesRunnable implements Runnable {
    final CloudLanSettings activity;

    LanSettingsRefreshValuesRunnable(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both the spinner and the error panel are cleared first, so a successful retry after a
        // failure leaves no panel behind.
        activity.loadingView.stopLoading();
        activity.errorView.hide();
        activity.modeItem.setRightText(activity.ipMode == 0 ? R.string.lan_settings_mode_auto
                : R.string.lan_settings_mode_manual);
        ((android.widget.TextView) activity.findViewById(R.id.tv_lan_settings_mac)).setText(activity.lanInfo.macaddr);
        activity.ipEditor.setText(activity.lanInfo.ipaddr);
        activity.netmaskEditor.setText(activity.lanInfo.netmask);
        // Runs after the editors are filled, so the mode view works from the just-set ipMode and
        // values.
        activity.refreshModeView();
        // Save is shown last, once the fields hold the loaded values.
        activity.getRightButton().setVisibility(View.VISIBLE);
    }
}
