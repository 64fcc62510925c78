package com.jaltatia.cloudrouter.activity.devicemanage;

import android.widget.TabHost;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

/**
 * The label of the selected tab is white and the other deep blue. The device list polls only while
 * its tab is shown.
 */
class WifiSonTabListener implements TabHost.OnTabChangeListener {
    final RouterTerminalActivityWiFiSon activity;
    final TextView deviceLabel;
    final TextView wifiSonLabel;

    WifiSonTabListener(RouterTerminalActivityWiFiSon activity, TextView deviceLabel, TextView wifiSonLabel) {
        this.activity = activity;
        this.deviceLabel = deviceLabel;
        this.wifiSonLabel = wifiSonLabel;
    }

    public void onTabChanged(String tabId) {
        boolean devices = tabId.equals("tab1");
        deviceLabel.setTextColor(activity.getResources().getColor(devices ? R.color.white : R.color.deep_blue));
        wifiSonLabel.setTextColor(activity.getResources().getColor(devices ? R.color.deep_blue : R.color.white));
        if (activity.deviceFragment != null) {
            activity.deviceFragment.setActive(devices);
        }
    }
}
