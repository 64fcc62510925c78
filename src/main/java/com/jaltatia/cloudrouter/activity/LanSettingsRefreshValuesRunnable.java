package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;

/**
 * Shows the loaded LAN settings on the UI thread: mode, MAC, address and netmask, and the save
 * button.
 */
class LanSettingsRefreshValuesRunnable implements Runnable {
    final CloudLanSettings this$0;

    LanSettingsRefreshValuesRunnable(CloudLanSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this$0.loadingView.stopLoading();
        this$0.errorView.hide();
        this$0.modeItem.setRightText(this$0.ipMode == 0 ? R.string.lan_settings_mode_auto
                : R.string.lan_settings_mode_manual);
        ((android.widget.TextView) this$0.findViewById(R.id.tv_lan_settings_mac)).setText(this$0.lanInfo.macaddr);
        this$0.ipEditor.setText(this$0.lanInfo.ipaddr);
        this$0.netmaskEditor.setText(this$0.lanInfo.netmask);
        this$0.refreshModeView();
        this$0.getRightButton().setVisibility(View.VISIBLE);
    }
}
