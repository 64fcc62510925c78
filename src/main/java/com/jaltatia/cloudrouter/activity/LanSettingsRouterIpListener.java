/*
 * Handles the discovery result, stores the list on the screen for message 9 to read, and compares
 * each router's MAC with the stored one without regard to case.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.api.SdkCallback;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * Discovery after a LAN change: the routers found are kept; message 9 when the stored router
 * (its MAC) answered, else 8.
 */
class LanSettingsRouterIpListener implements SdkCallback<ArrayList<RouterDiscoverDatagram>> {
    final CloudLanSettings activity;

    LanSettingsRouterIpListener(CloudLanSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<RouterDiscoverDatagram> result) {
        // Stored even when null, so the handler sees this round's list; message 9 needs a match,
        // so the list it walks is then non-null.
        activity.discoveredRouters = result;
        String mac = PreferenceHelper.getRouterMac(null);
        boolean found = false;
        if (result != null) {
            for (RouterDiscoverDatagram datagram : result) {
                // |= keeps found true once any router matched; with no stored MAC nothing matches.
                found |= mac != null && CommonUtils.equalsIgnoreCase(mac, datagram.mac);
            }
        }
        // Example: two routers found, one with the stored MAC in other case gives 9.
        activity.handler.sendEmptyMessage(found ? 9 : 8);
    }
}
