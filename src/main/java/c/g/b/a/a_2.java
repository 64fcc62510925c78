/*
 * Gives React Native this app's native parts through the two ReactPackage factory methods: four
 * native modules built on the bridge's application context, and two view managers that take no
 * context. Each call builds new instances.
 */
package c.g.b.a;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.jaltatia.reactnative.rctmodule.TPRctActionSheetAndroidModule;
import com.jaltatia.reactnative.rctmodule.TPRctAppUtilModule;
import com.jaltatia.reactnative.rctmodule.TPRctControlModule;
import com.jaltatia.reactnative.rctmodule.TPRctTipModule;
import com.jaltatia.reactnative.rctnativeviews.TPRctSwitchViewManager;
import com.jaltatia.reactnative.rctnativeviews.TRNWheelPickerViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own React Native package: the native modules JS reaches as TPAndroidControl,
 * TPAndroidAppUtil, TPAndroidTip and TPAndroidActionSheet, and the RCTTPSwitch and
 * RCTTRNWheelPicker views.
 */
public class a_2 implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries. A new
        // module goes in as one more argument here.
        return Arrays.<NativeModule>asList(
                new TPRctControlModule(reactContext),
                new TPRctAppUtilModule(reactContext),
                new TPRctTipModule(reactContext),
                new TPRctActionSheetAndroidModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Neither view manager takes the context, so reactContext is not used in this method.
        return Arrays.<ViewManager>asList(
                new TPRctSwitchViewManager(),
                new TRNWheelPickerViewManager());
    }
}
