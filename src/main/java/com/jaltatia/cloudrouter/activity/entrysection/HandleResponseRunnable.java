/*
 * Applies a finished device-load response to the screen; the refreshing flag tells it whether a
 * pull-to-refresh must also be ended.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;

/**
 * Ends the loading state, then shows the cloud's error or the rebuilt list (or the empty view).
 */
class HandleResponseRunnable implements Runnable {
    final CloudDeviceActivity activity;
    final CloudDefaultRsp rsp;
    final boolean refreshing;

    HandleResponseRunnable(CloudDeviceActivity activity, CloudDefaultRsp rsp, boolean refreshing) {
        this.activity = activity;
        this.rsp = rsp;
        this.refreshing = refreshing;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        if (refreshing) {
            activity.refreshView.stopRefresh();
        }
        // On a nonzero error_code it returns before rebuildList, so the list data is not rebuilt
        // from this response.
        if (rsp.error_code != 0) {
            activity.showErrorMsg(rsp.error_code);
            return;
        }
        activity.errorView.hide();
        activity.rebuildList();
        // The adapter is notified only after rebuildList has refilled the item lists.
        activity.deviceAdapter.notifyDataSetChanged();
        // The empty view appears only when both deviceItems and unboundItems are empty.
        if (activity.deviceItems.isEmpty() && activity.unboundItems.isEmpty()) {
            activity.showEmptyView();
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
