package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

/**
 * Redraws the rule list; the empty text shows only while the client has no rule.
 */
class RefreshRulesUiTask implements Runnable {
    final TerminalSiteLimitActivity activity;

    RefreshRulesUiTask(TerminalSiteLimitActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.ruleAdapter.notifyDataSetChanged();
        activity.emptyText.setVisibility(activity.ruleAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
