package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;

/**
 * Marks the limit buttons of the clients that have a bandwidth limit or internet time rules.
 */
class ApplyLimitStateTask implements Runnable {
    final HostInfoActivity activity;

    ApplyLimitStateTask(HostInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RouterHostInfoEntity host = activity.hostInfo;
        activity.bandwidthLimitButton.setSelected(host.up_limit != 0 || host.down_limit != 0);
        boolean hasRule = false;
        if (host.plan_rule != null) {
            for (Object rule : host.plan_rule) {
                hasRule |= rule != null;
            }
        }
        activity.internetLimitButton.setSelected(hasRule);
    }
}
