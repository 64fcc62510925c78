package com.jaltatia.cloudrouter.activity.adapter;

/**
 * Told when the user takes a website rule off the client, by the rule's table index.
 */
public interface RuleChangeListener {
    void onRuleRemoved(int index);
}
