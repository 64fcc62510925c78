package com.jaltatia.cloudrouter.entity;

/**
 * The plugin and the action whose progress is queried from the router.
 */
public class PassthroughGetPluginStatus {
    public String plugin_id;
    public String action;

    public PassthroughGetPluginStatus(String plugin_id, String action) {
        this.plugin_id = plugin_id;
        this.action = action;
    }
}
