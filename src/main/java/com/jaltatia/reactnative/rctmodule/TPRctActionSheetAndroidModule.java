/*
 * Exposes an action sheet to JavaScript under the name TPAndroidActionSheet.
 * showActionSheetWithOptions reads the option labels, optional title and cancel index from the
 * map, finds the top-level parent of the current activity and posts an ActionSheetRunnable to that
 * activity's UI thread, which shows the dialog and later invokes the callback.
 */
package com.jaltatia.reactnative.rctmodule;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "TPAndroidActionSheet")
public class TPRctActionSheetAndroidModule extends ReactContextBaseJavaModule {
    public TPRctActionSheetAndroidModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TPAndroidActionSheet";
    }

    @ReactMethod
    public void showActionSheetWithOptions(ReadableMap options,
                                           Callback callback) {
        // Without an options array, or later with no current activity, the method returns without
        // showing anything or calling the callback.
        if (!options.hasKey("options")) {
            return;
        }

        String title = null;
        if (options.hasKey("title")) {
            title = options.getString("title");
        }
        int cancelButtonIndex = -1;
        ReadableArray items = options.getArray("options");
        if (options.hasKey("destructiveButtonIndex")) {
            options.getInt("destructiveButtonIndex");
        }
        if (options.hasKey("cancelButtonIndex")) {
            cancelButtonIndex = options.getInt("cancelButtonIndex");
        }

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        // Walk up to the top-level parent activity
        Activity curtActivity;
        // The loop body is empty; the header alone advances until it reaches an activity whose
        // parent is null.
        for (curtActivity = currentActivity; curtActivity.getParent() != null; curtActivity = curtActivity.getParent()) {

        }

        // React methods run on the native modules thread rather than the main thread, so building
        // the dialog is posted to the UI thread.
        curtActivity.runOnUiThread(new ActionSheetRunnable(this, items, cancelButtonIndex, curtActivity, title, callback));
    }
}
