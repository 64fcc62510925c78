/*
 * Reads the mesh devices, including the local router, in the background. On the UI thread it
 * rebuilds the filter names, creates the filter tab once and then loads the clients. groupNames
 * keeps its first entry and gets one name per device after it, and initialized is a one-shot flag
 * that, while true, builds the TabSelector.
 */
package com.jaltatia.cloudrouter.fragment;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.entity.WifiSonBean;
import com.jaltatia.cloudrouter.widget.TabSelector;

import java.util.ArrayList;

/**
 * Reads the mesh devices; their names follow the default group in the filter. The filter tab is
 * built on the first read, then the clients are read.
 */
class LoadSonWifiTask implements Runnable {
    final TerminalDeviceFragment fragment;

    LoadSonWifiTask(TerminalDeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // On a failed read sonWifiList keeps its earlier value and that list is shown again; the
        // task stops only when no list was ever read.
        if (RouterSettingsApi.queryConnectedExt() == 0) {
            fragment.sonWifiList = RouterSettingsApi.getWifiSonListWithLocal();
        }
        final Activity activity = fragment.getActivity();
        if (activity == null || fragment.sonWifiList == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Drops every entry after index 0; for example, [X, A, B] with one device C
                // becomes [X, C].
                while (fragment.groupNames.size() > 1) {
                    fragment.groupNames.remove(1);
                }
                for (WifiSonBean son : fragment.sonWifiList) {
                    fragment.groupNames.add(son.name);
                }
                // Despite its name, initialized being true means the tab has not been built yet;
                // it is cleared so this block runs only once.
                if (fragment.initialized) {
                    fragment.initialized = false;
                    fragment.tabSelector = new TabSelector(activity);
                    fragment.tabViews.add(fragment.tabSelector);
                    ArrayList<String> titles = new ArrayList<String>();
                    titles.add(fragment.groupNames.get(fragment.selectedFilter));
                    fragment.expandTabView.setContent(titles, fragment.tabViews, fragment.bgView);
                    fragment.setupTabSelector();
                }
                fragment.tabSelector.setItems(fragment.groupNames, fragment.selectedFilter);
                // Clients are read only after the filter names and tab are in place.
                fragment.loadHosts();
            }
        });
    }
}
