package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the picker of the router's DHCP server modes with the mode now shown.
 */
class DhcpSettingsModeListener implements View.OnClickListener {
    final CloudDHCPSettings this$0;

    DhcpSettingsModeListener(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this$0, CloudWanSettingsOptionsItem.class);
        intent.putExtra("type", "dhcp_server_mode");
        intent.putExtra("dhcp_server_mode", (String) this$0.dhcpModeItem.getTag());
        this$0.startActivityForResult(intent, 0);
    }
}
