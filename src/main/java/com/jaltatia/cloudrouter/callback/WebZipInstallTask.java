package com.jaltatia.cloudrouter.callback;

/**
 * Asks the market service to queue a plugin action (e.g. "installWebZip") for a plugin id.
 */
public class WebZipInstallTask {
    private String action;
    private String pluginId;

    public WebZipInstallTask(String action, String pluginId) {
        this.action = action;
        this.pluginId = pluginId;
    }

    public String getAction() {
        return action;
    }

    public String getPluginId() {
        return pluginId;
    }
}
