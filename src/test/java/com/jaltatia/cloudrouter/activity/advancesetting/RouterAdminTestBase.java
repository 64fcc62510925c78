package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Logged in to the stand-in router as the device list leaves it: token and password kept, location allowed. */
public abstract class RouterAdminTestBase extends SettingsTabTestBase {

    protected RouterDevice loginRouter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        loginToRouter();
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        PreferenceHelper.setRouterString(device.mac + "password", ADMIN_PASSWORD);
        return device;
    }

    /** The settings tab once its background queries have run. */
    protected TPRouterSettingsActivity openSettings() {
        TPRouterSettingsActivity settings = Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
        waitForRouterCalls();
        return settings;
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
}
