package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;

import java.util.Map;

/**
 * Shows the applied rules (or the no-rules text) and marks each rule's slot in ruleFlags (slot N
 * is bit N - 1, from the "_plan_rule_N" key).
 */
class PlanRulesUiRunnable implements Runnable {
    final HostInternetLimitActivity activity;

    PlanRulesUiRunnable(HostInternetLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (activity) {
            for (Map<String, ?> rule : activity.hostInfo.plan_rule) {
                for (String key : rule.keySet()) {
                    activity.ruleFlags |= 1 << (Integer.parseInt(key.substring(key.lastIndexOf('_') + 1)) - 1);
                }
            }
            boolean none = activity.hostInfo.plan_rule.isEmpty();
            activity.findViewById(R.id.internet_limit_none_layout).setVisibility(none ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.internet_limit_layout).setVisibility(none ? View.GONE : View.VISIBLE);
            activity.rulesAdapter.notifyDataSetChanged();
        }
    }
}
