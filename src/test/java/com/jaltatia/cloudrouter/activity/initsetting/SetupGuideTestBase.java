package com.jaltatia.cloudrouter.activity.initsetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The setup guide from the device list: a router without an admin password, a phone that lets the app see its Wi-Fi. */
public abstract class SetupGuideTestBase extends StandInTestBase {
    @Before
    public void phoneReady() {
        PreferenceHelper.setAgreeUserProtocol(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /** Taps the router in the device list; a router without a password opens the admin password screen. */
    protected SettingAdminPasswordActivity openGuideFromDeviceList() {
        LocalDeviceActivity list = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        RecyclerView devices = list.findViewById(R.id.router_select_list);
        PullRefreshView refresh = list.findViewById(R.id.tabhost_refresh_device);
        waitUntil(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 0 && !refresh.isRefreshing());
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 1080, 1920);
        for (int i = 0; i < devices.getChildCount(); i++) {
            if (devices.getChildAt(i).findViewById(R.id.router_item_title_tv) != null) {
                devices.getChildAt(i).performClick();
                break;
            }
        }
        return Robolectric.buildActivity(SettingAdminPasswordActivity.class, next(list, SettingAdminPasswordActivity.class)).setup().get();
    }

    /** Sets the admin password; the guide goes on to the internet connection. */
    protected SettingWanModeActivity setAdminPassword(SettingAdminPasswordActivity screen, String password) {
        type(screen, R.id.account_admin_set_pwd_et, password);
        screen.findViewById(R.id.account_admin_confirm_tv).performClick();
        SettingWanModeActivity wan = Robolectric.buildActivity(SettingWanModeActivity.class, next(screen, SettingWanModeActivity.class)).setup().get();
        return wan;
    }

    /** Waits until the router has detected the internet connection and the screen offers a connection type. */
    protected static SettingWanModeActivity detected(SettingWanModeActivity wan) {
        waitUntil(() -> wan.findViewById(R.id.setting_guide_net_type_view).getVisibility() == View.VISIBLE);
        return wan;
    }

    protected static View dialog(SettingWanModeActivity wan, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) wan.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Opens the connection types and taps one; returns its row. */
    protected static View chooseMode(SettingWanModeActivity wan, int mode) {
        wan.findViewById(R.id.wan_current_mode).performClick();
        View row = dialog(wan, "select_mode_dialog_tag").findViewById(mode);
        row.performClick();
        return row;
    }

    protected static void type(Activity screen, int field, String text) {
        ((TPCommonEditTextCombine) screen.findViewById(field)).getClearEditText().setText(text);
    }

    /** The field loses the focus (the user goes on elsewhere), so its rule runs; returns the message shown under it. */
    protected static String leave(Activity screen, int field) {
        TPCommonEditTextCombine input = screen.findViewById(field);
        input.getClearEditText().onFocusChange(input.getClearEditText(), false);
        return input.getUnderHintTv().getVisibility() == View.VISIBLE ? input.getUnderHintTv().getText().toString() : "";
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next screen the given one starts, once it has started one. */
    protected static Intent next(Activity screen, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Like waitUntil, for longer waits that also let the app's delayed messages run. */
    protected static void waitLong(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A copy of a part of the stand-in router's state, e.g. ("protocol", "static"). */
    protected JsonObject routerState(String... path) {
        synchronized (router.router()) {
            JsonObject part = router.state();
            for (String name : path) {
                part = part.getAsJsonObject(name);
            }
            return part.deepCopy();
        }
    }
}
