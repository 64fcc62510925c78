package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;

import java.util.List;

/**
 * The clients' table for the client details: takes the row of the shown client (by MAC) and
 * refreshes the screen, or shows that the client has gone. Hands the refresh lock back.
 */
class HostInfoCallback extends AbstractApiCallback<List<RouterHostInfoEntity>> {
    final HostInfoActivity activity;

    HostInfoCallback(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<List<RouterHostInfoEntity>> response) {
        if (response.error.code == 0 && response.result != null && activity.hostInfo != null) {
            int index = response.result.indexOf(activity.hostInfo);
            if (index < 0) {
                activity.showMissingHost();
            } else {
                activity.hostInfo = response.result.get(index);
                activity.showHostDetails();
                activity.showLimitState();
                activity.showTrafficStats();
                activity.showBlockState();
            }
        }
        activity.releaseRefreshLock();
    }
}
