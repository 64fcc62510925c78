/*
 * Handles both buttons of the dialog built by showWifiSwitchDialog. Every tap dismisses the
 * dialog; only the right button turns Wi-Fi on and, if that succeeds, opens the plugin. When
 * feature 42 is supported and the router reports a nonzero dfs_wait_time, DfsWaitCallback opens
 * the plugin after a countdown instead of at once.
 */
package com.jaltatia.cloudrouter.fragment;

import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.CountdownDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

class WifiSwitchDialogListener implements WarningDialog.WarningDialogClickListener{
    MarketAllAppsFragment.AppListAdapter adapter;
    WarningDialog dialog;
    String pluginId;

    WifiSwitchDialogListener(MarketAllAppsFragment.AppListAdapter adapter, WarningDialog dialog, String pluginId) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The left button and any other tap stop after the dismiss.
        if (v.getId() == dialog.getRightButton().getId()) {
            int retCode;

            // setWifiSwitch is used only when feature 30 is supported and the latest
            // fetchWirelessState query succeeded; otherwise setCustomWifiSwitch is used.
            boolean isNewVersionWifi = MainApplication.getRouterComm().isFeatureSupported(30);
            if (isNewVersionWifi && adapter.fragment.isCloudReady) {
                retCode = RouterSettingsApi.setWifiSwitch("on");
            } else {
                retCode = RouterSettingsApi.setCustomWifiSwitch("on");
            }

            // A nonzero return code ends here, with no toast and no plugin opened.
            if (retCode == 0) {
                if (MainApplication.getRouterComm().isFeatureSupported(42)) {
                    // Read after the switch call. The same value sets the countdown length and
                    // fills the title and content; for example, 60 gives a content of "60s".
                    int waitTime = MainApplication.getRouterComm().getSlpIntValue("wireless",
                            "null", "dfs_wait_time").getIntValue();

                    // Wait for the DFS check before opening the plugin
                    if (waitTime != 0) {
                        // The fragment's activity field, set in onResume, is used as the dialog
                        // context.
                        final CountdownDialog countdownDialog = new CountdownDialog(adapter.fragment.activity, waitTime);
                        countdownDialog.setTitleText(String.format(adapter.fragment.getResources().getString(R.string.setting_wireless_dfs_dialog_title), waitTime));
                        countdownDialog.setContent(waitTime + "s");
                        countdownDialog.setListener(new DfsWaitCallback(this,countdownDialog));
                        countdownDialog.show();
                        return;
                    }
                }

                // Reached when feature 42 is not supported or the wait time is 0.
                ToastUtil.showToast(R.string.wlan_settings_wifi_opened);
                MarketService.openPlugin(pluginId, adapter.fragment.getActivity());
            }
        }
    }
}
