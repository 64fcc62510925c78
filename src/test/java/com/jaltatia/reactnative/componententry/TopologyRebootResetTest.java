/*
 * Logs in, opens the topology React Native screen and waits for its React context. It then calls
 * TPAndroidAppUtil.performSegueWithArgs from Java as the JS bundle would, naming the reboot dialog
 * and then the reset dialog with idx 1. After each confirming click, it polls the router's first
 * connected extender until its boot_count or reset_count reaches 1.
 */
package com.jaltatia.reactnative.componententry;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.widget.ResetWarningDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Reboot and reset from the topology screen: its reboot and reset events act on the extender they name. */
public class TopologyRebootResetTest extends RouterAdminTestBase {
    @Test
    public void rebootAndResetEventsReachTheExtender() {
        loginRouter();
        Robolectric.buildActivity(TPRctRouterTopoActivity.class).setup();
        ReactInstanceManager react = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        // The React context does not exist yet when setup returns, so the catalyst instance is
        // read only once the context is there.
        runUntil(() -> react.getCurrentReactContext() != null);
        CatalystInstance js = react.getCurrentReactContext().getCatalystInstance();

        js.callNativeMethod("TPAndroidAppUtil", "performSegueWithArgs", "showRebootDialog", JavaOnlyMap.of("idx", "1"));
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        // The poll waits for exactly 1, so a request that reached the extender twice would not
        // match.
        runUntil(() -> extenderCount("boot_count") == 1);
        js.callNativeMethod("TPAndroidAppUtil", "performSegueWithArgs", "showResetDialog", JavaOnlyMap.of("idx", "1"));
        ((ResetWarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> extenderCount("reset_count") == 1);
    }

    private int extenderCount(String field) {
        synchronized (router.router()) {
            JsonObject extender = router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext").get(0).getAsJsonObject();
            // A missing field reads as 0, which is the count before the extender has been acted
            // on.
            return extender.has(field) ? extender.get(field).getAsInt() : 0;
        }
    }
}
