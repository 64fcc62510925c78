package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.entity.RouterIfaceMacEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * First load of the clients' tab: the clients' table, keyed by MAC, goes to the grids with this
 * phone's row (the one the router marks as the current host); a failed request shows the error
 * view. The loading view stops either way, and the timer may refresh from then on.
 */
class HostListLoadCallback extends AbstractApiCallback<List<RouterHostInfoEntity>> {
    final RouterTerminalActivity activity;

    HostListLoadCallback(RouterTerminalActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<List<RouterHostInfoEntity>> response) {
        activity.loadingView.stopLoading(activity);
        activity.requestRefresh();
        if (response.error.code == 0 && response.result != null) {
            activity.updateHostList(byMac(response.result), ifaceMacOf(response.result));
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /** One {mac: client} map per row of the table; free (null) rows are left out. */
    static List<Map<String, RouterHostInfoEntity>> byMac(List<RouterHostInfoEntity> hosts) {
        List<Map<String, RouterHostInfoEntity>> rows = new ArrayList<Map<String, RouterHostInfoEntity>>();
        for (RouterHostInfoEntity host : hosts) {
            if (host != null) {
                rows.add(Collections.singletonMap(host.mac, host));
            }
        }
        return rows;
    }

    /** This phone's MAC as the router sees it: the row the router marks as the current host. */
    static RouterIfaceMacEntity ifaceMacOf(List<RouterHostInfoEntity> hosts) {
        RouterIfaceMacEntity ifaceMac = new RouterIfaceMacEntity();
        for (RouterHostInfoEntity host : hosts) {
            if (host != null && host.is_cur_host == 1) {
                ifaceMac.host = host.mac;
            }
        }
        return ifaceMac;
    }
}
