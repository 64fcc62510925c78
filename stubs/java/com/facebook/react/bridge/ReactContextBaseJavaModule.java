// Stand-in for React Native's ReactContextBaseJavaModule: base of a native module that holds its React context.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }

    @Override
    public boolean canOverrideExistingModule() {
        return false;
    }

    /**
     * Constants that JS reads on the module object; none by default.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
