package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Shows the client's connection type, IP and MAC address.
 */
class FillHostInfoTask implements Runnable {
    final HostInfoActivity activity;

    FillHostInfoTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // type 0 is a wired client, any other a wireless one
        activity.typeText.setText(activity.hostInfo.type == 0 ? R.string.host_info_type_wired : R.string.host_info_type_wireless);
        activity.ipText.setText(String.format(CommonUtils.getStringSafe(R.string.host_settings_info_ip_format), activity.hostInfo.ip));
        activity.macText.setText(String.format(CommonUtils.getStringSafe(R.string.host_settings_info_mac_format), activity.hostInfo.mac));
    }
}
