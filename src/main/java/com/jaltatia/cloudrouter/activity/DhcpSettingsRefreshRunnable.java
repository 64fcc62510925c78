package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Fills the form from the loaded settings: the mode (off when the server is disabled, else on),
 * the pool, the lease time in minutes (the router keeps seconds), gateway and DNS.
 */
class DhcpSettingsRefreshRunnable implements Runnable {
    final CloudDHCPSettings activity;

    DhcpSettingsRefreshRunnable(CloudDHCPSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String mode = "0".equals(activity.dhcpEntity.enable) ? "off" : "on";
        activity.dhcpModeItem.setRightText(CommonUtils.getStringByName("dhcp_setting_mode_" + mode));
        activity.dhcpModeItem.setTag(mode);
        activity.contentLayout.setVisibility(mode.equals("off") ? View.INVISIBLE : View.VISIBLE);
        activity.ipPoolStartEditor.setText(activity.dhcpEntity.pool_start);
        activity.ipPoolEndEditor.setText(activity.dhcpEntity.pool_end);
        activity.leaseTimeEditor.setText(Long.toString(activity.dhcpEntity.lease_time / 60));
        activity.gatewayEditor.setText(activity.dhcpEntity.gateway);
        activity.dnsPrimaryEditor.setText(activity.dhcpEntity.pri_dns);
        activity.dnsSecondaryEditor.setText(activity.dhcpEntity.snd_dns);
    }
}
