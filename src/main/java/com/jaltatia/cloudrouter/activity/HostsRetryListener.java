package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * The error view of the blocked clients' list: asks the router for the clients' table again.
 */
class HostsRetryListener implements View.OnClickListener {
    final HostBlockedList activity;

    HostsRetryListener(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorView.setVisibility(View.GONE);
        activity.loadingView.startLoading(activity);
        FirmwareApi.requestHostList(activity, false, null, new BlockedHostsCallback(activity));
    }
}
