package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.GridView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.adapter.HostGridAdapter;

/**
 * Shows the rebuilt blocked clients' list on the UI thread: the empty notice when none is blocked,
 * else one 3-column grid page per itemsPerPage clients, with the selected client (the first when
 * the selection is gone) highlighted and shown.
 */
class UpdateListRunnable implements Runnable {
    final HostBlockedList activity;

    UpdateListRunnable(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int size = activity.blockedHosts.size();
        activity.errorView.setVisibility(View.GONE);
        activity.emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        activity.gridViews.clear();
        int pageCount = size / HostBlockedList.itemsPerPage + (size % HostBlockedList.itemsPerPage == 0 ? 0 : 1);
        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(activity);
            grid.setAdapter(new HostGridAdapter(grid, activity, activity.blockedHosts, i, HostBlockedList.itemsPerPage));
            grid.setNumColumns(3);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setSelector(R.color.transparent_background);
            grid.setOnItemClickListener(activity.itemClickListener);
            activity.gridViews.add(grid);
        }
        activity.pagerAdapter.notifyDataSetChanged();
        activity.pageIndicator.notifyDataSetChanged();
        if (size == 0) {
            activity.setSelectedIndex(-1);
            return;
        }
        if (activity.getSelectedIndex() < 0 || activity.getSelectedIndex() >= size) {
            activity.setSelectedIndex(0);
        }
        activity.updatePageSelection();
        activity.showHostInfo(activity.blockedHosts.get(activity.getSelectedIndex()));
    }
}
