/*
 * Wraps a Handler that reaches its Activity only through a weak reference, so callers can check
 * isActivityAlive before touching an Activity that may have been garbage-collected.
 */
package com.jaltatia.cloudrouter.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Avoid memory leak for Handler.
 */

public class ActivityHandler extends Handler {
    private WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity) {
        activityRef = new WeakReference<> (activity);
    }

    public boolean isActivityAlive() {
         return (activityRef.get() == null) ? false : true;
    }
}
