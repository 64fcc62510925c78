package com.jaltatia.cloudrouter.activity.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.reactnative.componententry.TPRctRouterStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Future;

import standin.router.RouterStandIn;

/** J12: a client's time-limit rules, opened from the status screen's RN event. */
public class TerminalTimeLimitActivityTest extends StandInTestBase {
    static final String PHONE = "02-11-22-33-44-55";

    /** The phone, with location allowed, logs in to the stand-in router on the LAN. */
    static void logIn(RouterStandIn router) {
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass");
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        MainApplication.deviceManager.discoverDevices();
        RouterDevice device = MainApplication.deviceManager.getLocalDevices().get(0);
        MainApplication.deviceManager.checkAuth(device);
        assertEquals(0, device.verifyPassword("admin", "admin-pass"));
        assertEquals(0, MainApplication.deviceManager.connectDevice(device.deviceId));
    }

    /** Waits until the screens' single-thread pool has run what was queued, then runs the UI posts. */
    static void drainPool() {
        Future<?> marker = SingleThreadPool.getExecutor().submit(() -> { });
        waitUntil(marker::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status screen's JS asks for a client's time slots; returns the screen it starts. */
    static Intent showNetTimeSlot(RouterStandIn router, String mac) {
        logIn(router);
        TPRctRouterStatusActivity status = Robolectric.buildActivity(TPRctRouterStatusActivity.class).setup().get();
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance()
                .callNativeMethod("TPAndroidAppUtil", "performSegueWithArgs", "showNetTimeSlot", JavaOnlyMap.of("mac", mac));
        return shadowOf(status).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> { drainPool(); return true; });
        return activity;
    }

    /** Drags a wheel as far as it goes: up to its last item, or down to its first. */
    static void spin(View wheel, boolean toEnd) {
        long now = SystemClock.uptimeMillis();
        float far = toEnd ? -100000 : 100000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, far, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, far, 0));
    }

    private JsonObject hostsInfo() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").deepCopy();
        }
    }

    @Test
    public void addsARuleForTheClient() {
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        limits.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        TimeRuleSettingActivity rule = open(TimeRuleSettingActivity.class, shadowOf(limits).getNextStartedActivity());
        ((EditText) rule.findViewById(R.id.rule_setting_time_name_tv)).setText("School");
        rule.findViewById(R.id.time_picker_dialog_start_time_layout).performClick();
        spin(rule.findViewById(R.id.wheelpicker_hour), false);
        spin(rule.findViewById(R.id.wheelpicker_minute), false);
        rule.getRightButton().performClick();
        drainPool();

        JsonObject slot = hostsInfo().getAsJsonArray("limit_time").get(1).getAsJsonObject();
        assertEquals("School", slot.get("name").getAsString());
        assertEquals("00:00", slot.get("start_time").getAsString());
        assertEquals("23:59", slot.get("end_time").getAsString());
        assertEquals("limit_time_1", hostsInfo().getAsJsonArray("host_info").get(0).getAsJsonObject().get("limit_time").getAsString());
    }
}
