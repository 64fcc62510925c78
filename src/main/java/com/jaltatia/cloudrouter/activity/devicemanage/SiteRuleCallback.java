package com.jaltatia.cloudrouter.activity.devicemanage;

import com.jaltatia.cloudrouter.activity.adapter.SiteLimitCallback;

/**
 * Turns a delete request from the rule list into a delete of the matching slot.
 */
class SiteRuleCallback implements SiteLimitCallback {
    final RuleItemsSiteActivity activity;

    SiteRuleCallback(RuleItemsSiteActivity activity) {
        this.activity = activity;
    }

    public void onDeleteRule(int position) {
        int index = activity.findRuleIndex(position);
        // A negative index means no slot matches the row, so nothing is deleted.
        if (index >= 0) {
            activity.deleteRule(index);
        }
    }
}
