package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jaltatia.cloudrouter.activity.adapter.HostGridAdapter;

/**
 * A client tapped in a page of the blocked clients' grids: it becomes the selected client, its
 * page highlights it and its name, MAC and icon are shown.
 */
class HostItemClickListener implements AdapterView.OnItemClickListener {
    final HostBlockedList activity;

    HostItemClickListener(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = ((HostGridAdapter) parent.getAdapter()).getListIndex(position);
        activity.setSelectedIndex(index);
        activity.updatePageSelection();
        activity.showHostInfo(activity.blockedHosts.get(index));
    }
}
