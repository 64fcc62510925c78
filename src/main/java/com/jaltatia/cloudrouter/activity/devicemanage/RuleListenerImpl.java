/*
 * Runs when the adapter reports a removed rule: the new forbid_domain list is built on the calling
 * thread, and the router call and its follow-up run on a pooled thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.activity.adapter.RuleChangeListener;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Takes a website rule off the client: its "forbid_domain_<index>" entry leaves the client's list,
 * the whole client record is sent, and the list is fetched again.
 */
class RuleListenerImpl implements RuleChangeListener {
    final TerminalSiteLimitActivity activity;

    RuleListenerImpl(TerminalSiteLimitActivity activity) {
        this.activity = activity;
    }

    public void onRuleRemoved(int index) {
        // Keeps every entry except the removed name and drops empty ones:
        // "forbid_domain_1,,forbid_domain_3,forbid_domain_5" with index 3 becomes
        // "forbid_domain_1,forbid_domain_5".
        String removed = "forbid_domain_" + index;
        String kept = "";
        for (String name : activity.host.forbid_domain.split("\\,")) {
            if (!name.equals(removed) && !name.equals("")) {
                kept += (kept.equals("") ? "" : ",") + name;
            }
        }
        final String forbidDomain = kept;
        CachedThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                // The other fields are sent as the client holds them, so only forbid_domain
                // changes.
                final int ec = RouterSettingsApi.setHostInfo(activity.host.lmac, activity.host.blocked, activity.host.hostname,
                        activity.host.up_limit, activity.host.down_limit, activity.host.limit_time, forbidDomain);
                if (ec == 0) {
                    // The local list is replaced only after the router accepts it, so a failed
                    // call leaves the screen's copy as it was.
                    activity.host.forbid_domain = forbidDomain;
                    activity.fetchRules();
                } else {
                    // The toast is posted to the UI thread because this code runs on a pool
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(ec));
                        }
                    });
                }
            }
        });
    }
}
