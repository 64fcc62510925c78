package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Fills the form from the loaded settings: the mode (off when the server is disabled, else on),
 * the pool, the lease time in minutes (the router keeps seconds), gateway and DNS.
 */
class DhcpSettingsRefreshRunnable implements Runnable {
    final CloudDHCPSettings this$0;

    DhcpSettingsRefreshRunnable(CloudDHCPSettings this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        String mode = "0".equals(this$0.dhcpEntity.enable) ? "off" : "on";
        this$0.dhcpModeItem.setRightText(CommonUtils.getStringByName("dhcp_setting_mode_" + mode));
        this$0.dhcpModeItem.setTag(mode);
        this$0.contentLayout.setVisibility(mode.equals("off") ? View.INVISIBLE : View.VISIBLE);
        this$0.ipPoolStartEditor.setText(this$0.dhcpEntity.pool_start);
        this$0.ipPoolEndEditor.setText(this$0.dhcpEntity.pool_end);
        this$0.leaseTimeEditor.setText(Long.toString(this$0.dhcpEntity.lease_time / 60));
        this$0.gatewayEditor.setText(this$0.dhcpEntity.gateway);
        this$0.dnsPrimaryEditor.setText(this$0.dhcpEntity.pri_dns);
        this$0.dnsSecondaryEditor.setText(this$0.dhcpEntity.snd_dns);
    }
}
