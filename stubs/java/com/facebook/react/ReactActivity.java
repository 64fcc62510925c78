// Stand-in for the React Native activity base of the app's RN screens: shows an empty root view and keeps the component name and launch props.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;

import lib.core.react.bundle.ReactBundleConfig;

public abstract class ReactActivity extends Activity {

    /**
     * Where the screen's own bundle is read from.
     */
    public enum SourceType {
        ASSET
    }

    private ReactRootView mReactRootView;

    /**
     * The JS component this screen shows.
     */
    protected String getMainComponentName() {
        return null;
    }

    /**
     * The initial props of the component; read once in onCreate.
     */
    protected Bundle getLaunchParams() {
        return null;
    }

    /**
     * The bundle that holds this screen; null loads nothing beyond the main bundle.
     */
    protected ReactBundleConfig getBundleConfig() {
        return null;
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactInstanceManager manager = getReactInstanceManager();
        mReactRootView = new ReactRootView(this);
        mReactRootView.startReactApplication(manager, getMainComponentName(), getLaunchParams());
        ReactBundleConfig config = getBundleConfig();
        ReactContext context = manager.getCurrentReactContext();
        if (config != null && config.sourceType == SourceType.ASSET && context != null) {
            context.getCatalystInstance().loadScriptFromAssets(getAssets(), "assets://" + config.bundleName, false);
        }
        setContentView(mReactRootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
