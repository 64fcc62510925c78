/*
 * Narrows the router's time rules to the client now shown, stores them on hostInfo and applies
 * them. endFetch runs after every response, good or failed, so the fetch ends either way.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.entity.RouterPlanRuleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The router's time rules: keeps the shown client's (keys starting with its MAC without dashes),
 * applies them and ends the fetch.
 */
class PlanRulesCallback extends AbstractApiCallback<List<Map<String, RouterPlanRuleEntity>>> {
    final HostInternetLimitActivity activity;

    PlanRulesCallback(HostInternetLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onResponse(ApiResponse<List<Map<String, RouterPlanRuleEntity>>> response) {
        if (response.error.code == 0 && response.result != null) {
            // Example: MAC 00-1A-2B-3C-4D-5E gives the prefix 001A2B3C4D5E_plan_rule_, because the
            // rule keys carry the MAC without dashes.
            String prefix = activity.hostInfo.mac.replace("-", "") + "_plan_rule_";
            List<Map<String, RouterPlanRuleEntity>> rules = new ArrayList<Map<String, RouterPlanRuleEntity>>();
            for (Map<String, RouterPlanRuleEntity> rule : response.result) {
                // Each rule map is judged by its first key only. Both sides are upper-cased, so a
                // key with a lowercase MAC still matches.
                if (rule.keySet().iterator().next().toUpperCase().startsWith(prefix.toUpperCase())) {
                    rules.add(rule);
                }
            }
            activity.hostInfo.plan_rule = rules;
            activity.applyPlanRules();
        }
        activity.endFetch();
    }
}
