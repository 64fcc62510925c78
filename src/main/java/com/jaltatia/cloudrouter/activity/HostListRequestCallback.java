package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;

import java.util.List;

/**
 * A timed refresh of the clients' tab: a good answer replaces the grids; any answer lets the next
 * timer tick ask again.
 */
class HostListRequestCallback extends AbstractApiCallback<List<RouterHostInfoEntity>> {
    final RouterTerminalActivity activity;

    HostListRequestCallback(RouterTerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<List<RouterHostInfoEntity>> response) {
        if (response.error.code == 0 && response.result != null) {
            activity.updateHostList(HostListLoadCallback.byMac(response.result), HostListLoadCallback.ifaceMacOf(response.result));
        }
        activity.requestRefresh();
    }
}
