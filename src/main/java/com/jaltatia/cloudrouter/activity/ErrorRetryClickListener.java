/*
 * Retry listener shared by two screens. Each constructor sets exactly one of activity and
 * terminal, and onClick picks its branch by which one is non-null.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.FirmwareApi;

/**
 * A tap on the error view loads the list (of bound devices, or the clients' tab's clients) again.
 */
class ErrorRetryClickListener implements View.OnClickListener {
    final CloudBindDeviceListViewActivity activity;
    final RouterTerminalActivity terminal;

    ErrorRetryClickListener(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
        this.terminal = null;
    }

    ErrorRetryClickListener(RouterTerminalActivity terminal) {
        this.activity = null;
        this.terminal = terminal;
    }

    @Override
    public void onClick(View view) {
        // On the clients screen, the listener hides the error view, starts loading and asks the
        // router for the host list, with a new HostListLoadCallback for that screen.
        if (terminal != null) {
            terminal.errorView.setVisibility(View.GONE);
            terminal.loadingView.startLoading(terminal);
            FirmwareApi.requestHostList(terminal, false, null, new HostListLoadCallback(terminal));
            return;
        }
        // This branch does not hide the error view itself; DefaultRspTask hides it when a load
        // succeeds.
        activity.showLoadingView();
        activity.loadTask.run();
    }
}
