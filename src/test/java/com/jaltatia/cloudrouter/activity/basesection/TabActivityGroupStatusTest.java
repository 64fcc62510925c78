/*
 * Opens the tab group over a LAN session and checks that its first tab is the React Native status
 * screen. It reads the screen's JS module name and its launch properties bundle, then looks for a
 * device event the screen sends to JS.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.reactnative.Sessions;
import com.jaltatia.reactnative.componententry.TPRctRouterStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The status tab shows the RN status dashboard with the router's launch options. */
public class TabActivityGroupStatusTest extends StandInTestBase {
    @Test
    public void statusTabOpensTheDashboard() {
        // Runs before the tabs are built, so the status screen is created with this session
        // already in place.
        Sessions.lan();
        TabActivityGroup tabs = Robolectric.buildActivity(TabActivityGroup.class).setup().get();
        // Polls instead of asserting at once, because the cast on the next line would throw
        // ClassCastException while another activity is still current.
        waitUntil(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof TPRctRouterStatusActivity);
        TPRctRouterStatusActivity status = (TPRctRouterStatusActivity) tabs.getLocalActivityManager().getCurrentActivity();
        assertEquals("RouterNetworkStatusEntry", status.getReactRootView().getJSModuleName());
        Bundle props = status.getReactRootView().getAppProperties();
        assertEquals("127.0.0.2", props.getString("routerIP"));
        assertEquals("02-1A-2B-3C-4D-5E", props.getString("mac"));
        assertEquals(2, props.getInt("routerSupportType"));
        // the dashboard's timer is started when the screen resumes
        CatalystInstance js = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        // Scans every recorded JS call for an RCTDeviceEventEmitter emit named
        // StatusToRNTimerOperation with 0 as its payload. Other calls are ignored, so their number
        // and order do not matter.
        assertTrue(js.getJSCalls().stream().anyMatch(call -> call.module == DeviceEventManagerModule.RCTDeviceEventEmitter.class
                && call.args[0].equals("StatusToRNTimerOperation") && call.args[1].equals(0)));
    }
}
