// Stand-in for React Native's ReactInstanceManager: creates the React context with the packages' modules; no JS engine runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one React context when first asked, keeps it, and passes each host resume and destroy on
 * to it while the context exists.
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mBundleAssetName;
    private final List<ReactInstanceEventListener> mListeners = new ArrayList<>();
    private boolean mHasStartedCreatingInitialContext;
    private ReactContext mCurrentReactContext;
    private List<ViewManager> mViewManagers;
    private Activity mCurrentActivity;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
                         String bundleAssetName) {
        mApplication = application;
        mPackages = packages;
        mJSBundleFile = jsBundleFile;
        mBundleAssetName = bundleAssetName;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Creates the context on the calling thread: the packages' modules are registered, the main
     * bundle is handed to the catalyst instance and the listeners are told. A second call keeps the
     * context that exists.
     */
    public void createReactContextInBackground() {
        // React Native asserts here that creation has not started yet, so a second call fails
        // there; this stub just returns.
        mHasStartedCreatingInitialContext = true;
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        CatalystInstance catalystInstance = new CatalystInstance(modules);
        context.initializeWithInstance(catalystInstance);
        if (mJSBundleFile != null) {
            catalystInstance.loadScriptFromFile(mJSBundleFile);
        } else if (mBundleAssetName != null) {
            catalystInstance.loadScriptFromAssets(mApplication.getAssets(), "assets://" + mBundleAssetName, false);
        }
        mCurrentReactContext = context;
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        // A listener may remove itself while it is told.
        for (ReactInstanceEventListener listener : new ArrayList<>(mListeners)) {
            listener.onReactContextInitialized(context);
        }
    }

    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        if (mViewManagers == null) {
            mViewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                mViewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
        }
        return mViewManagers;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }
}
