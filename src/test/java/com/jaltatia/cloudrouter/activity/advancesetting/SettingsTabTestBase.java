package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.BottomListDialogFragment;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.robolectric.Robolectric;

import java.util.concurrent.Future;

/** Logs in to the stand-in router on the LAN, as the device list does, and opens a screen from the settings tab. */
public abstract class SettingsTabTestBase extends StandInTestBase {
    protected static final String ADMIN_PASSWORD = "admin-pass-1";

    protected void loginToRouter() {
        synchronized (router.router()) {
            router.router().device().addProperty("password", ADMIN_PASSWORD);
        }
        DeviceManager devices = MainApplication.deviceManager;
        devices.discoverDevices();
        RouterDevice device = devices.getLocalDevices().get(0);
        MainApplication.getRouterComm().setSlpRouterIP(device.deviceName);
        assertEquals(0, device.verifyPassword(null, ADMIN_PASSWORD));
        // kept for the router's JSON requests, as the device list keeps it after the login
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        assertEquals(0, devices.connectDevice(device.deviceId));
    }

    /** The stand-in router becomes one with the operator (elink) features. */
    protected void operatorRouter() {
        synchronized (router.router()) {
            JsonArray linkTypes = new JsonArray();
            linkTypes.add(0);
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").add("link_type", linkTypes);
        }
    }

    /** A value of the stand-in router's state, e.g. router("hnat", "main").get("enable"). */
    protected JsonObject router(String module, String section) {
        synchronized (router.router()) {
            return router.state().getAsJsonObject(module).getAsJsonObject(section).deepCopy();
        }
    }

    /** A finger taps the view (press and release at its top left). */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A finger taps the middle of the screen's row where it shows, through the window, as a user
     * does after scrolling the list to it; the row must be shown, have a height and show a label.
     */
    protected static void tapOnScreen(Activity screen, int rowId) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = screen.findViewById(rowId);
        assertTrue("row not shown", row.isShown());
        assertTrue("row has no height", row.getHeight() > 0);
        assertTrue("row shows no label", showsText(row));
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tapInWindow(row);
    }

    private static boolean showsText(View view) {
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().length() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types text into a form field, replacing what it held. */
    protected static void type(Activity screen, int fieldId, String text) {
        ((TPCommonEditTextCombine) screen.findViewById(fieldId)).getClearEditText().setText(text);
    }

    /** The error shown under a form field, or null when none is shown. */
    protected static String errorUnder(Activity screen, int fieldId) {
        TextView hint = ((TPCommonEditTextCombine) screen.findViewById(fieldId)).getUnderHintTv();
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    /** Picks the option at position in the list the screen pops up from the bottom. */
    protected static void pickOption(Activity screen, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        BottomListDialogFragment picker = (BottomListDialogFragment) screen.getFragmentManager().findFragmentByTag(BottomListDialogFragment.TAG);
        ListView options = picker.getView().findViewById(R.id.dialog_listview);
        options.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the router calls the screens queued so far are done (they run one at a time). */
    protected static void waitForRouterCalls() {
        Future<?> done = SingleThreadPool.getExecutor().submit(() -> { });
        waitUntil(done::isDone);
    }

    /** Taps the settings tab's item and builds the screen it starts. */
    protected <T extends Activity> T openFromSettings(int itemId, Class<T> screen) {
        loginToRouter();
        TPRouterSettingsActivity settings = Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
        // the item shows once the settings tab has read the router's features
        waitUntil(() -> settings.findViewById(R.id.layout_advanced_settings_all).getVisibility() == View.VISIBLE);
        waitForRouterCalls();
        tapOnScreen(settings, itemId);
        return follow(settings, screen);
    }

    /** Follows the next started activity. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
