package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

import java.util.ArrayList;

/**
 * Reads the router's clients and shows them on the UI thread; a failed read leaves the list as it
 * is.
 */
class LoadHostsTask implements Runnable {
    final TerminalDeviceFragment fragment;

    LoadHostsTask(TerminalDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (RouterSettingsApi.queryHostInfo() != 0) {
            return;
        }
        final ArrayList<RouterHostInfoBean> hosts = RouterSettingsApi.getRouterHostInfoList();
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.hosts = hosts;
                fragment.showHosts(hosts);
            }
        });
    }
}
