/*
 * Updates the network card on the main thread. It picks one background resource and one text from
 * the bridge status the status task keeps and the WAN values cached in the router connection, and
 * the first matching case wins.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

/**
 * Shows the network state from the last status fetch: a bridge link (connected or connecting)
 * first, then the WAN: connected, cable unplugged, or a link error.
 */
class UiUpdateRunnableA implements Runnable {
    final TPRouterStatusActivity activity;

    UiUpdateRunnableA(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int background;
        int text;
        // Status 2 on either band comes before everything else, so a connected bridge hides the
        // WAN state. wdsStatus is null until a status fetch succeeds.
        if (activity.wdsStatus != null && (activity.wdsStatus.status2g == 2 || activity.wdsStatus.status5g == 2)) {
            background = activity.wdsConnectedRes;
            text = R.string.router_status_wds_connected;
        } else if (activity.wdsStatus != null && (activity.wdsStatus.status2g == 1 || activity.wdsStatus.status5g == 1)) {
            background = activity.wdsConnectingRes;
            text = R.string.router_status_wds_connecting;
        } else if (MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "link_status").getIntValue() == 1) {
            background = activity.backgroundRes;
            text = R.string.router_status_connected;
        } else if (MainApplication.getRouterComm().getSlpIntValue("network", "wan_status", "phy_status").getIntValue() == 0) {
            background = activity.wanDisconnectRes;
            text = R.string.router_status_wan_unplugged;
        } else {
            background = activity.linkExceptionRes;
            text = R.string.router_status_link_exception;
        }
        activity.netSettingView.setBackgroundResource(background);
        activity.networkStateText.setText(text);
    }
}
