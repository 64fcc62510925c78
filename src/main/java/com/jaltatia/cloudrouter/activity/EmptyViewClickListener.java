package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * A tap on the empty view loads the list again.
 */
class EmptyViewClickListener implements View.OnClickListener {
    final CloudBindDeviceListViewActivity activity;

    EmptyViewClickListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.emptyView.setVisibility(View.GONE);
        activity.showLoadingView();
        activity.loadTask.run();
    }
}
