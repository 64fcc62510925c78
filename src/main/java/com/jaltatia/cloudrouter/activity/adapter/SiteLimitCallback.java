package com.jaltatia.cloudrouter.activity.adapter;

/**
 * Told when the user deletes a website rule, by its list position.
 */
public interface SiteLimitCallback {
    void onDeleteRule(int position);
}
