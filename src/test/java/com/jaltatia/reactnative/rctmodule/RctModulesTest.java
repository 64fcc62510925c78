/*
 * Each test logs in over the LAN with Sessions.lan and opens one React Native screen. It then
 * calls a native module method through the current CatalystInstance, using the module and method
 * names the JS side uses. Afterwards it checks the native effect: a started activity and its
 * extras, a toast, the router's state, or a value passed to an action sheet callback. js() reads
 * the context from the application's React host, so it depends on screen() having started a React
 * screen first.
 */
package com.jaltatia.reactnative.rctmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivity;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.reactnative.Sessions;
import com.jaltatia.reactnative.componententry.TPRctCustomBandActivity;
import com.jaltatia.reactnative.componententry.TPRctFeatureConflictTipActivity;
import com.jaltatia.reactnative.componententry.TPRctIPV6Activity;
import com.jaltatia.reactnative.componententry.TPRctRepeaterSetupActivity;
import com.jaltatia.reactnative.componententry.TPRctRouterStatusActivity;
import com.jaltatia.reactnative.componententry.TPRctRouterTopoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The four native modules, called on a running RN screen as the JS bundle calls them. */
public class RctModulesTest extends StandInTestBase {

    /** Logs in over the LAN and opens the screen; JS then runs against it. */
    private static <T extends Activity> T screen(Class<T> screen) {
        // Sessions.lan clears the shared device list and reconnects, so each test begins from a
        // freshly logged-in router.
        Sessions.lan();
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static CatalystInstance js() {
        // getCurrentReactContext returns null until a React screen has created a context, so
        // calling this before screen() would throw NullPointerException.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance();
    }

    @Test
    public void controlSkipConfigGuideMarksTheRouterSetUpAndGoesHome() {
        TPRctRepeaterSetupActivity setup = screen(TPRctRepeaterSetupActivity.class);
        js().callNativeMethod("TPAndroidControl", "skipConfigGuide");
        Intent home = shadowOf(setup).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), home.getComponent().getClassName());
        // The default of 0 differs from the expected 4, so a missing extra fails this check.
        assertEquals(4, home.getIntExtra("extra_login_type", 0));
        // The router's is_factory flag is polled rather than read once, because the started intent
        // alone does not show that the router was updated.
        waitUntil(() -> {
            synchronized (router.router()) {
                return router.state().getAsJsonObject("system").getAsJsonObject("sys").get("is_factory").getAsInt() == 0;
            }
        });
    }

    @Test
    public void controlOpensBandCustomisationAndTheConflictTip() {
        screen(TPRctIPV6Activity.class);
        // Started activities are read from the application's shadow, so they are recorded
        // whichever context starts them.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        js().callNativeMethod("TPAndroidControl", "jumpToNativeBandCustom");
        assertEquals(TPRctCustomBandActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // The 2 passed from JS should arrive as the entrance_type extra; the default of 0 makes a
        // missing extra fail.
        js().callNativeMethod("TPAndroidControl", "jumpToNativeFeatureConflictTip", 2);
        Intent tip = app.getNextStartedActivity();
        assertEquals(TPRctFeatureConflictTipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(2, tip.getIntExtra("entrance_type", 0));
    }

    @Test
    public void appUtilSegueOpensTheClientTimeLimits() {
        TPRctRouterStatusActivity status = screen(TPRctRouterStatusActivity.class);
        // The mac argument names the client whose time limit screen is opened.
        js().callNativeMethod("TPAndroidAppUtil", "performSegueWithArgs", "showNetTimeSlot",
                JavaOnlyMap.of("mac", "40-00-00-00-00-01"));
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(TerminalTimeLimitActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tipShowsAToast() {
        screen(TPRctIPV6Activity.class);
        js().callNativeMethod("TPAndroidTip", "show", "Settings saved", Toast.LENGTH_SHORT);
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionSheetReportsTheChosenRow() {
        TPRctRouterTopoActivity topo = screen(TPRctRouterTopoActivity.class);
        List<Object> chosen = new ArrayList<>();
        // Three options with cancelButtonIndex 1: the sheet shows Block and Rename as rows and
        // leaves Cancel out.
        js().callNativeMethod("TPAndroidActionSheet", "showActionSheetWithOptions",
                JavaOnlyMap.of("title", "Client", "options", JavaOnlyArray.of("Block", "Cancel", "Rename"), "cancelButtonIndex", 1),
                (com.facebook.react.bridge.Callback) args -> chosen.add(args[0]));
        waitUntil(() -> topo.getFragmentManager().findFragmentByTag(BottomListDialogFragment.TAG) != null);
        BottomListDialogFragment sheet = (BottomListDialogFragment) topo.getFragmentManager().findFragmentByTag(BottomListDialogFragment.TAG);
        ListView rows = sheet.getDialog().findViewById(R.id.dialog_listview);
        // Two rows from three options confirms that the cancel option is not listed.
        assertEquals(2, rows.getCount());
        // performItemClick with a bare View runs the list's item click listener directly, without
        // a laid-out row.
        rows.performItemClick(new View(topo), 1, 1);
        // Row position 1 is Rename, which is index 2 among the options, yet the callback receives
        // 1, so the value reported is the row's position in the sheet.
        assertEquals(1, chosen.get(0));
    }
}
