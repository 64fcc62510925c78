/*
 * Refreshes Wi-Fi state in the background. One config query, chosen by the band flags, loads the
 * router's values, and the names and on/off switches are copied into static fields on
 * MainApplication. The guest network is then read with a direct SLP call, and the views are
 * updated on the main thread.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

/**
 * Fetches the Wi-Fi bands the spec names (with band steering where supported) and the guest
 * network, keeps their names and switches, and shows them.
 */
class WlanRefreshTask implements Runnable {
    final TPRouterStatusActivity activity;

    WlanRefreshTask(TPRouterStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int ec;
        // has5g1Channel is checked first and selects the query covering 5g_1 and 5g_4. Otherwise
        // has5gChannel selects the 2g and 5g query, and otherwise only the 2g host is queried.
        // hasWlanBs picks the band-steering variant of the first two.
        if (activity.has5g1Channel) {
            ec = activity.hasWlanBs ? RouterSettingsApi.queryWlanConfig2g5g1And5g4Bs() : RouterSettingsApi.queryWlanConfig2g5g1And5g4();
        } else if (activity.has5gChannel) {
            ec = activity.hasWlanBs ? RouterSettingsApi.queryWlanConfig2g5gBs() : RouterSettingsApi.queryWlanConfig2g5g();
        } else {
            ec = RouterSettingsApi.queryWlanHost2g();
        }
        // A failed query returns before any field is written or any view changes, so everything
        // keeps the values from the previous refresh.
        if (ec != 0) {
            return;
        }
        RouterComm comm = MainApplication.getRouterComm();
        MainApplication.sWlan2gSsid = comm.getSlpStringValue("wireless", "wlan_host_2g", "ssid").getStringValue();
        MainApplication.sWlan2gOn = comm.getSlpIntValue("wireless", "wlan_host_2g", "enable").getIntValue() == 1;
        // Each band's fields are written only when its flag is set, so fields for bands the router
        // lacks keep whatever they held before.
        if (activity.has5gChannel) {
            MainApplication.sWlan5gSsid = comm.getSlpStringValue("wireless", "wlan_host_5g", "ssid").getStringValue();
            MainApplication.sWlan5gOn = comm.getSlpIntValue("wireless", "wlan_host_5g", "enable").getIntValue() == 1;
        }
        if (activity.has5g1Channel) {
            MainApplication.sWlan5g1Ssid = comm.getSlpStringValue("wireless", "wlan_host_5g_1", "ssid").getStringValue();
            MainApplication.sWlan5g1On = comm.getSlpIntValue("wireless", "wlan_host_5g_1", "enable").getIntValue() == 1;
            MainApplication.sWlan5g4Ssid = comm.getSlpStringValue("wireless", "wlan_host_5g_4", "ssid").getStringValue();
            MainApplication.sWlan5g4On = comm.getSlpIntValue("wireless", "wlan_host_5g_4", "enable").getIntValue() == 1;
        }
        // The band-steering switch, its SSID and its Wi-Fi switch come from the same wlan_bs
        // section and are read only when hasWlanBs is set.
        if (activity.hasWlanBs) {
            MainApplication.sWlanBsEnabled = comm.getSlpIntValue("wireless", "wlan_bs", "bs_enable").getIntValue() == 1;
            MainApplication.sWlanBsSsid = comm.getSlpStringValue("wireless", "wlan_bs", "ssid").getStringValue();
            MainApplication.sWlanBsOn = comm.getSlpIntValue("wireless", "wlan_bs", "wifi_enable").getIntValue() == 1;
        }
        // The guest SSID is read only when the get call returns 0 and guest_2g enable is 1. In
        // every other case it stays null, and the view then shows the guest-off text.
        final String guestSsid = comm.callSlpMethod("get {guest_network [guest_2g", 10) == 0
                && comm.getSlpIntValue("guest_network", "guest_2g", "enable").getIntValue() == 1
                ? comm.getSlpStringValue("guest_network", "guest_2g", "ssid").getStringValue() : null;
        // guestSsid is final so the anonymous runnable can capture it, and the runnable only
        // touches views, which must happen on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateWlanViews();
                if (guestSsid == null) {
                    activity.guestWlanValue.setText(com.jaltatia.cloudrouter.R.string.router_status_guest_off);
                } else {
                    activity.guestWlanValue.setText(guestSsid);
                }
            }
        });
    }
}
