package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The phone is logged in to the stand-in router (admin password set) as the device list leaves it. */
public abstract class RouterAdminTestBase extends StandInTestBase {
    protected static final String PASSWORD = "admin-pass-1";

    protected RouterDevice loginRouter() {
        synchronized (router.router()) {
            router.router().device().addProperty("password", PASSWORD);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        MainApplication.deviceManager.discoverDevices();
        RouterDevice device = MainApplication.deviceManager.getLocalDevices().get(0);
        assertEquals(0, MainApplication.deviceManager.connectDevice(device.deviceId));
        assertEquals(0, device.verifyPassword("", PASSWORD));
        assertEquals(0, device.loadSpecExt());
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        PreferenceHelper.setRouterString(device.mac + "password", PASSWORD);
        return device;
    }

    /** The settings tab once its background queries have run. */
    protected TPRouterSettingsActivity openSettings() {
        TPRouterSettingsActivity settings = Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
        AtomicBoolean idle = new AtomicBoolean();
        SingleThreadPool.getExecutor().execute(() -> idle.set(true));
        waitUntil(idle::get);
        return settings;
    }

    /** Follows the next started activity. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Like waitUntil, but the main looper's clock moves with real time, so delayed steps run. */
    protected static void runUntil(BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The text of the app's latest toast (its own toast view), or null. */
    protected static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected int routerInt(String module, String section, String field) {
        synchronized (router.router()) {
            return router.state().getAsJsonObject(module).getAsJsonObject(section).get(field).getAsInt();
        }
    }
}
