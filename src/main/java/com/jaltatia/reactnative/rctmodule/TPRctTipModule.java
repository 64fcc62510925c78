/*
 * Exposes Android toasts to JavaScript as the module "TPAndroidTip". getConstants publishes SHORT
 * and LONG mapped to Toast's duration values, and JS passes one of them back to show.
 */
package com.jaltatia.reactnative.rctmodule;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class TPRctTipModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public TPRctTipModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // JS reads these as TPAndroidTip.SHORT and TPAndroidTip.LONG, and passes them as show's
        // duration.
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @Override
    public String getName() {
        return "TPAndroidTip";
    }

    @ReactMethod
    public void show(String message, int duration) {
        // The application context is used, so a toast can appear without a current activity.
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }
}
