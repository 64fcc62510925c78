/*
 * Hands a failed cloud sign-in or bind to the activity's onLoginFailure.
 */
package com.jaltatia.cloudrouter.activity;

class BindAccountFailureTask implements Runnable {
    final BindCloudAccountActivity activity;

    BindAccountFailureTask(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onLoginFailure();
    }
}
