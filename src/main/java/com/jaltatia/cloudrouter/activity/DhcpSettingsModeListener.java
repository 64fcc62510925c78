package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the picker of the router's DHCP server modes with the mode now shown.
 */
class DhcpSettingsModeListener implements View.OnClickListener {
    final CloudDHCPSettings activity;

    DhcpSettingsModeListener(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "dhcp_server_mode");
        intent.putExtra("dhcp_server_mode", (String) activity.dhcpModeItem.getTag());
        activity.startActivityForResult(intent, 0);
    }
}
