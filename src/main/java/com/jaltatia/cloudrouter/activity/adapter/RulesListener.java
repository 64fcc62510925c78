package com.jaltatia.cloudrouter.activity.adapter;

/**
 * Taps on the rows of a RulesAdapter.
 */
public interface RulesListener {
    void onRuleClick(int position);
}
