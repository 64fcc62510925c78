/*
 * Applies one cloud device-list response to the bound-device list screen. It is built with that
 * response and a flag telling whether a pull refresh started the request, and it moves the screen
 * either to its error view or to the rebuilt list or empty view.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.entity.CloudDefaultRsp;
import com.jaltatia.cloudrouter.util.CommonUtils;

/**
 * Ends the loading state, then shows the cloud's error or the rebuilt list (or the empty view).
 */
class DefaultRspTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;
    final CloudDefaultRsp defaultRsp;
    final boolean isRefreshing;

    DefaultRspTask(CloudBindDeviceListViewActivity activity, CloudDefaultRsp defaultRsp, boolean isRefreshing) {
        this.activity = activity;
        this.defaultRsp = defaultRsp;
        this.isRefreshing = isRefreshing;
    }

    @Override
    public void run() {
        // Loading stops before the error check, so neither outcome leaves the loading view
        // running.
        activity.loadingView.stopLoading();
        // Only a request started by pull-to-refresh has an open refresh header to close.
        if (isRefreshing) {
            activity.refreshView.stopRefresh();
        }
        // Any nonzero error_code takes this branch and returns, leaving the list data and the
        // adapter untouched.
        if (defaultRsp.error_code != 0) {
            activity.emptyView.setVisibility(View.GONE);
            activity.errorView.showErrorMessage(activity, CommonUtils.getErrorMessage(defaultRsp.error_code));
            activity.errorView.show();
            return;
        }
        activity.errorView.hide();
        // refreshList rebuilds the backing lists before the adapter is told, so
        // notifyDataSetChanged and the emptiness check below both see the new data.
        activity.refreshList();
        activity.adapter.notifyDataSetChanged();
        // The empty view appears only when both the bound list and the unbound list are empty.
        if (activity.deviceListData.isEmpty() && activity.unboundListData.isEmpty()) {
            activity.showEmptyView();
        } else {
            activity.emptyView.setVisibility(View.GONE);
            activity.rootLayout.setVisibility(View.VISIBLE);
        }
    }
}
