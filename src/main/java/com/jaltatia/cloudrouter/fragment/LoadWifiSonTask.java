package com.jaltatia.cloudrouter.fragment;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;

/**
 * Reads the extenders connected to the router; the first successful read ends the loading state.
 */
class LoadWifiSonTask implements Runnable {
    final TerminalWifiSonFragment fragment;

    LoadWifiSonTask(TerminalWifiSonFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (RouterSettingsApi.queryConnectedExt() != 0 || fragment.getActivity() == null) {
            return;
        }
        fragment.wifiSonBeans = RouterSettingsApi.getConnectedExtenderList();
        fragment.isLoaded = true;
        fragment.stopLoadingAnimation();
    }
}
