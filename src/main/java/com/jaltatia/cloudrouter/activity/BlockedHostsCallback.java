package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * First load of the blocked clients' list: the clients' table, keyed by MAC, goes to the list;
 * a failed request shows the error view. The loading view stops either way, and the timer may
 * refresh from then on.
 */
class BlockedHostsCallback extends AbstractApiCallback<List<RouterHostInfoBean>> {
    final HostBlockedList activity;

    BlockedHostsCallback(HostBlockedList activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<List<RouterHostInfoBean>> response) {
        activity.loadingView.stopLoading(activity);
        activity.markRefreshNeeded();
        if (response.error.code == 0 && response.result != null) {
            activity.updateBlockedList(byMac(response.result));
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * One {mac: client} map per row of the table; free (null) rows are left out. Each client gets
     * its MAC as a number too, the form in which the router takes it back (set_host_info).
     */
    static List<Map<String, RouterHostInfoBean>> byMac(List<RouterHostInfoBean> hosts) {
        List<Map<String, RouterHostInfoBean>> rows = new ArrayList<Map<String, RouterHostInfoBean>>();
        for (RouterHostInfoBean host : hosts) {
            if (host != null) {
                host.lmac = Long.parseLong(host.mac.replace("-", ""), 16);
                rows.add(Collections.singletonMap(host.mac, host));
            }
        }
        return rows;
    }
}
