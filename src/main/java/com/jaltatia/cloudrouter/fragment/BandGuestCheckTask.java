/*
 * Decides, off the UI thread, whether tapping the 访客网络 item shows the band guest tips or goes
 * through the adapter's normal item handling. ItemClickListener submits it to SingleThreadPool
 * when feature 64 is supported.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;

class BandGuestCheckTask implements Runnable {
    ItemClickListener clickListener;
    String pluginId;

    BandGuestCheckTask(ItemClickListener clickListener, String pluginId) {
        this.clickListener = clickListener;
        this.pluginId = pluginId;
    }

    @Override
    public void run() {
        // The second read happens only when the query returns zero or more, so a negative result
        // goes straight to handleItemAction.
        boolean updateSuccess = (RouterSettingsApi.queryWlanBandGuestGame() >= 0)
                && (MainApplication.getRouterComm().getSlpIntValue("wireless",
                "wlan_band_guest", "band_guest_enable").getIntValue() == 1);
        // Tips are shown only when the band guest network is on radio 0
        if (updateSuccess && MainApplication.getRouterComm().getSlpIntValue("wireless",
                "wlan_band_guest",
                "radio_id").getIntValue() == 0) {
            // The fragment may have been detached while the query ran; in that case nothing is
            // shown and the tap is dropped.
            Activity activity = clickListener.adapter.fragment.getActivity();
            if (activity == null) {
                return;
            }
            // The dialog is built on the main thread, so the tips go through runOnUiThread by way
            // of ShowBandGuestTipsTask.
            activity.runOnUiThread(new ShowBandGuestTipsTask(this));
        } else {
            clickListener.adapter.handleItemAction(pluginId, clickListener.name);
        }
    }
}
