/*
 * Ends the DFS wait that WifiSwitchDialogListener starts: when the countdown finishes, it closes
 * the countdown dialog, reports that Wi-Fi is on, and opens the plugin whose tap led to the switch
 * dialog.
 */
package com.jaltatia.cloudrouter.fragment;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.CountdownDialog;

class DfsWaitCallback implements CountdownDialog.CountdownListener {

    WifiSwitchDialogListener listener;
    CountdownDialog countdownDialog;

    DfsWaitCallback(WifiSwitchDialogListener listener, CountdownDialog countdownDialog) {
        this.listener = listener;
        this.countdownDialog = countdownDialog;
    }

    @Override
    public void onCountdownFinished() {
        countdownDialog.dismiss();
        ToastUtil.showToast(R.string.wlan_settings_wifi_opened);
        // The activity is read when the countdown ends, so it reflects the fragment's state after
        // the wait rather than when the dialog was shown.
        MarketService.openPlugin(listener.pluginId, listener.adapter.fragment.getActivity());
    }
}
