/*
 * Handles the router's Wi-Fi config reply when an extender is to be added. A failed or incomplete
 * reply shows a toast. Otherwise the config is stored on the fragment, and on the UI thread either
 * the search opens (2.4 GHz band on) or the reset warning shows.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.bean.WirelessBean;

/**
 * Keeps the router's Wi-Fi config; with the 2.4 GHz band on the search opens, else the user is
 * asked to turn it on first.
 */
class AddHyfiCallback extends AbstractApiCallback<WirelessBean> {
    final TerminalHyfiFragment fragment;

    AddHyfiCallback(TerminalHyfiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onResponse(final ApiResponse<WirelessBean> response) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // A reply without the 2.4 GHz block counts as a failure, since the enable check below
        // reads it.
        if (response.error.code != 0 || response.result == null || response.result.wlan_host_2g == null) {
            fragment.showToast(activity.getString(R.string.hyfi_wireless_read_fail));
            return;
        }
        // Stored before the UI post because the runnable reads the band state back from the
        // fragment.
        fragment.wirelessConfig = response.result;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (fragment.wirelessConfig.wlan_host_2g.enable == 1) {
                    fragment.openSearch();
                } else {
                    fragment.showResetWarning();
                }
            }
        });
    }
}
