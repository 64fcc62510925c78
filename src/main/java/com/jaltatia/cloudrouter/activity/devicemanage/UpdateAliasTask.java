/*
 * Sets the terminal screen's title text to the given name; as a Runnable it can be posted to the
 * UI thread.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

/**
 * The client's name is the screen's title.
 */
class UpdateAliasTask implements Runnable {
    final TerminalInfoActivity activity;
    final String name;

    UpdateAliasTask(TerminalInfoActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public void run() {
        activity.getTitleView().setText(name);
    }
}
