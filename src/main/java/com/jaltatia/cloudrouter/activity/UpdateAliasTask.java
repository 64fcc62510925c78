package com.jaltatia.cloudrouter.activity;

/**
 * Shows the client's name as the title of its details.
 */
class UpdateAliasTask implements Runnable {
    final HostInfoActivity activity;
    final String text;

    UpdateAliasTask(HostInfoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.setTitleText(text);
    }
}
