package com.jaltatia.cloudrouter.fragment;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Reads the connected extenders again after a change and shows the new list.
 */
class RefreshListTask implements Runnable {
    final TerminalWifiSonFragment fragment;

    RefreshListTask(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (RouterSettingsApi.queryConnectedExt() != 0 || fragment.getActivity() == null) {
            return;
        }
        fragment.wifiSonBeans = RouterSettingsApi.getConnectedExtenderList();
        fragment.stopLoadingAnimation();
    }
}
