// Stand-in for the app's React Native bundle loader glue: finds the running catalyst instance and hands it a bundle from the assets.
package reactnative.bundle.script.loader;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

public class BundleLoader {

    /**
     * Null while the host has no React context yet.
     */
    public static CatalystInstance getCatalystInstance(ReactNativeHost host) {
        ReactContext context = host.getReactInstanceManager().getCurrentReactContext();
        return context == null ? null : context.getCatalystInstance();
    }

    public static void loadScript(Context context, CatalystInstance catalystInstance, String assetName,
                                  boolean loadSynchronously) {
        catalystInstance.loadScriptFromAssets(context.getAssets(), "assets://" + assetName, loadSynchronously);
    }
}
