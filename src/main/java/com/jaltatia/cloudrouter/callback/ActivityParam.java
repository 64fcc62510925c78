/*
 * Pairs an Activity with an enabled flag; both are fixed at construction and exposed through
 * getters.
 */
package com.jaltatia.cloudrouter.callback;

import android.app.Activity;

public class ActivityParam {
    private boolean enabled;
    private Activity activity;

    public ActivityParam(boolean enabled, Activity activity) {
        this.enabled = enabled;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
