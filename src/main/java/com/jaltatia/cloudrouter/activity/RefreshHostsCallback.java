package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

import java.util.List;

/**
 * A timed refresh of the blocked clients' list: a good answer replaces the list; any answer lets
 * the next timer tick ask again.
 */
class RefreshHostsCallback extends AbstractApiCallback<List<RouterHostInfoBean>> {
    final HostBlockedList activity;

    RefreshHostsCallback(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<List<RouterHostInfoBean>> response) {
        if (response.error.code == 0 && response.result != null) {
            activity.updateBlockedList(BlockedHostsCallback.byMac(response.result));
        }
        activity.markRefreshNeeded();
    }
}
