package com.jaltatia.cloudrouter.entity;

/**
 * A queued plugin action and whether the plugin had an update when it was queued.
 */
public class PluginUpdateProcessActionInfo {
    private boolean haveUpdate;
    private String processAction;

    public PluginUpdateProcessActionInfo(boolean haveUpdate, String processAction) {
        this.haveUpdate = haveUpdate;
        this.processAction = processAction;
    }

    public String getProcessAction() {
        return processAction;
    }

    public boolean isHaveUpdate() {
        return haveUpdate;
    }
}
