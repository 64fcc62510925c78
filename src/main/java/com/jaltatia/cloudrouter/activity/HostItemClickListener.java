package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.cloudrouter.activity.adapter.HostGridAdapter;

/**
 * A client tapped in a page of the grids of the blocked clients' list or of the clients' tab: it
 * becomes the selected client, its page highlights it and its details are shown.
 */
class HostItemClickListener implements AdapterView.OnItemClickListener {
    final HostBlockedList activity;
    final RouterTerminalActivity terminal;

    HostItemClickListener(HostBlockedList activity) {
        this.activity = activity;
        this.terminal = null;
    }

    HostItemClickListener(RouterTerminalActivity terminal) {
        this.activity = null;
        this.terminal = terminal;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = ((HostGridAdapter) parent.getAdapter()).getListIndex(position);
        if (terminal != null) {
            terminal.setCurrentPage(index);
            terminal.highlightCurrentItem();
            terminal.showHostInfo(terminal.hostList.get(index));
            return;
        }
        activity.setSelectedIndex(index);
        activity.updatePageSelection();
        activity.showHostInfo(activity.blockedHosts.get(index));
    }
}
