/*
 * Drives a client's time-limit screens end to end. Each test logs the phone in to the router over
 * the LAN and fires the status screen's React Native segue for the phone's MAC. It then builds
 * each next screen from the Intent the previous one started. Work the screens put on the shared
 * single-thread pool is drained before any assertion. Results are then read back from the router's
 * hosts_info JSON under the router's lock, so clicks and stored rules are checked together.
 * seedRules writes router state, so tests call it before opening the first screen.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.WeekDayPicker;
import com.jaltatia.reactnative.componententry.TPRctRouterStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Future;

import standin.router.RouterStandIn;

/** A client's time-limit rules, opened from the status screen's RN event. */
public class TerminalTimeLimitActivityTest extends StandInTestBase {
    /**
     * MAC passed to the segue as the client whose rules are shown. The assertions read that
     * client's linked rules from host_info entry 0.
     */
    static final String PHONE = "02-11-22-33-44-55";

    /** The phone, with location allowed, logs in to the stand-in router on the LAN. */
    static void logIn(RouterStandIn router) {
        // Router state is changed only while holding the router object's lock, the same lock every
        // helper here takes. verifyPassword below must be given this same password.
        synchronized (router.router()) {
            router.router().device().addProperty("password", "admin-pass");
        }
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and an enabled location provider are set before discovery runs. get(0) then
        // requires discovery to have found at least one local device and throws otherwise.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        MainApplication.deviceManager.discoverDevices();
        RouterDevice device = MainApplication.deviceManager.getLocalDevices().get(0);
        // checkAuth, verifyPassword and connectDevice run in this order. A return of 0 is taken as
        // success for both verifying and connecting, so any other code fails the test here.
        MainApplication.deviceManager.checkAuth(device);
        assertEquals(0, device.verifyPassword("admin", "admin-pass"));
        assertEquals(0, MainApplication.deviceManager.connectDevice(device.deviceId));
    }

    /** Waits until the screens' single-thread pool has run what was queued, then runs the UI posts. */
    static void drainPool() {
        // An empty task on a single-thread executor can only finish after every task queued before
        // it. Its Future being done therefore proves the earlier work ran, and idling the main
        // looper then runs whatever that work posted to the UI.
        Future<?> marker = SingleThreadPool.getExecutor().submit(() -> { });
        waitUntil(marker::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status screen's JS asks for a client's time slots; returns the screen it starts. */
    static Intent showNetTimeSlot(RouterStandIn router, String mac) {
        logIn(router);
        // The status activity is built first so that its shadow records the activity started by
        // the native call below. That call reaches the TPAndroidAppUtil module with the segue name
        // and a map holding the MAC, the way the screen's JS does. getNextStartedActivity returns
        // the Intent it started, or null if none.
        TPRctRouterStatusActivity status = Robolectric.buildActivity(TPRctRouterStatusActivity.class).setup().get();
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance()
                .callNativeMethod("TPAndroidAppUtil", "performSegueWithArgs", "showNetTimeSlot", JavaOnlyMap.of("mac", mac));
        return shadowOf(status).getNextStartedActivity();
    }

    /**
     * Checks that the Intent targets the expected screen before building it, so a wrong navigation
     * fails here with both class names. The lambda returns true after its first drainPool, so the
     * polling helper drains the pool once and the screen's queued loading is shown before the
     * activity is returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitUntil(() -> { drainPool(); return true; });
        return activity;
    }

    /** Drags a wheel as far as it goes: up to its last item, or down to its first. */
    static void spin(View wheel, boolean toEnd) {
        long now = SystemClock.uptimeMillis();
        // A drag of 100000 pixels relies on the wheel stopping at an end. A negative y drag moves
        // toward the last item and a positive one toward the first.
        float far = toEnd ? -100000 : 100000;
        // DOWN at (1,0), then MOVE and UP at (1,far). x stays fixed, so only the vertical drag
        // counts.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, far, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, far, 0));
    }

    /**
     * Returns a Gson deep copy taken under the lock, so assertions read a snapshot that later
     * router writes cannot change.
     */
    private JsonObject hostsInfo() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").deepCopy();
        }
    }

    /** The router holds time rules in limit_time slots 1.. and the phone uses the first `used` of them. */
    static void seedRules(RouterStandIn router, int rules, int used) {
        synchronized (router.router()) {
            JsonObject hosts = router.state().getAsJsonObject("hosts_info");
            String linked = "";
            // Example with rules=2 and used=1: slots 1 and 2 get "Rule 1" 08:00–08:30 and "Rule 2"
            // 09:00–09:30, and the client's limit_time becomes "limit_time_1". Slot 0 is never
            // written. set(i, …) needs index i to already exist in the array.
            for (int i = 1; i <= rules; i++) {
                JsonObject rule = new JsonObject();
                rule.addProperty("name", "Rule " + i);
                for (String day : new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"}) {
                    // Keys starting with "s" (sat, sun) get 0 and the other five days get 1.
                    rule.addProperty(day, day.startsWith("s") ? 0 : 1);
                }
                // Rule i starts at hour 7+i and ends thirty minutes later.
                // changesARuleFromTheRuleManager relies on rule 1's 08:00 start.
                rule.addProperty("start_time", String.format("%02d:00", 7 + i));
                rule.addProperty("end_time", String.format("%02d:30", 7 + i));
                hosts.getAsJsonArray("limit_time").set(i, rule);
                if (i <= used) {
                    // Builds a comma list of the first `used` rules. used=2 gives
                    // "limit_time_1,limit_time_2", and used=0 leaves the empty string.
                    linked += (linked.isEmpty() ? "" : ",") + "limit_time_" + i;
                }
            }
            // Replaces host_info entry 0's limit_time outright rather than appending to it.
            hosts.getAsJsonArray("host_info").get(0).getAsJsonObject().addProperty("limit_time", linked);
        }
    }

    /** The text of the app's last toast, which shows its message in its own view. */
    static String toastText() {
        // Idles first so that a toast shown from a posted task is recorded. The message is read
        // from the toast's own layout. With no toast shown, getLatestToast is null and this
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /** The row of the list at position, bound as the screen shows it. */
    static View row(ListView list, int position) {
        // Waits for the adapter to hold the row, then measures at 1080×1920 and lays out so the
        // ListView creates child views. getChildAt counts visible children, so it equals the
        // adapter position only while the list sits at its top and the row fits.
        waitUntil(() -> list.getAdapter().getCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    /**
     * With no rules seeded, add goes straight to the rule editor. Both start wheels spun to their
     * first item give 00:00. The untouched end is expected as 23:59, saved in slot 1 and linked to
     * the client.
     */
    @Test
    public void addsARuleForTheClient() {
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        limits.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        TimeRuleSettingActivity rule = open(TimeRuleSettingActivity.class, shadowOf(limits).getNextStartedActivity());
        ((EditText) rule.findViewById(R.id.rule_setting_time_name_tv)).setText("School");
        rule.findViewById(R.id.time_picker_dialog_start_time_layout).performClick();
        spin(rule.findViewById(R.id.wheelpicker_hour), false);
        spin(rule.findViewById(R.id.wheelpicker_minute), false);
        // The title's right button saves, and drainPool waits for the pooled work before the
        // router is read.
        rule.getRightButton().performClick();
        drainPool();

        JsonObject slot = hostsInfo().getAsJsonArray("limit_time").get(1).getAsJsonObject();
        assertEquals("School", slot.get("name").getAsString());
        assertEquals("00:00", slot.get("start_time").getAsString());
        assertEquals("23:59", slot.get("end_time").getAsString());
        assertEquals("limit_time_1", hostsInfo().getAsJsonArray("host_info").get(0).getAsJsonObject().get("limit_time").getAsString());
    }

    @Test
    public void addsARuleInTheLastFreeSlot() {
        // Six rules seeded and one linked: add now opens the picker of existing rules, whose add
        // row leads to the editor. The new rule is expected in slot 7, after slots 1–6.
        seedRules(router, 6, 1);
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        limits.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        TerminalPickTimeActivity pick = open(TerminalPickTimeActivity.class, shadowOf(limits).getNextStartedActivity());
        pick.findViewById(R.id.activity_manage_time_add_rule_layout).performClick();
        TimeRuleSettingActivity rule = open(TimeRuleSettingActivity.class, shadowOf(pick).getNextStartedActivity());
        ((EditText) rule.findViewById(R.id.rule_setting_time_name_tv)).setText("Late");
        rule.findViewById(R.id.time_picker_dialog_start_time_layout).performClick();
        spin(rule.findViewById(R.id.wheelpicker_hour), false);
        rule.getRightButton().performClick();
        drainPool();

        assertEquals("Late", hostsInfo().getAsJsonArray("limit_time").get(7).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void picksAnExistingRuleForTheClient() {
        // Two rules seeded with one linked. Confirming picker row 1 appends rule 2, so the
        // client's list reads limit_time_1,limit_time_2 and the picker finishes.
        seedRules(router, 2, 1);
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        limits.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        TerminalPickTimeActivity pick = open(TerminalPickTimeActivity.class, shadowOf(limits).getNextStartedActivity());
        row(pick.findViewById(R.id.activity_terminal_pick_time_lv), 1).performClick();
        pick.getRightButton().performClick();
        drainPool();

        assertEquals("limit_time_1,limit_time_2", hostsInfo().getAsJsonArray("host_info").get(0).getAsJsonObject().get("limit_time").getAsString());
        assertTrue(pick.isFinishing());
    }

    /** The rule editor, opened from the client's time limits through the rule manager's row at position. */
    private TimeRuleSettingActivity openFromRuleManager(int position) {
        // Each step goes through open, which checks the started Intent's class and drains the
        // pool.
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        limits.getRightButton().performClick();
        RuleItemsTimeActivity manager = open(RuleItemsTimeActivity.class, shadowOf(limits).getNextStartedActivity());
        row(manager.findViewById(R.id.activity_manage_time_lv), position).performClick();
        return open(TimeRuleSettingActivity.class, shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void changesARuleFromTheRuleManager() {
        // Rule 1 opens showing its seeded 08:00 start. Spinning the end hour to its last item with
        // the seeded :30 kept gives 23:30. Tapping Saturday turns on a day seedRules left off.
        seedRules(router, 1, 1);
        TimeRuleSettingActivity rule = openFromRuleManager(0);
        assertEquals("08:00", ((TextView) rule.findViewById(R.id.time_picker_dialog_start_time_value)).getText().toString());
        ((EditText) rule.findViewById(R.id.rule_setting_time_name_tv)).setText("Homework");
        rule.findViewById(R.id.time_picker_dialog_end_time_layout).performClick();
        spin(rule.findViewById(R.id.wheelpicker_hour), true);
        rule.findViewById(R.id.week_day_picker_saturday).performClick();
        rule.getRightButton().performClick();
        drainPool();

        JsonObject slot = hostsInfo().getAsJsonArray("limit_time").get(1).getAsJsonObject();
        assertEquals("Homework", slot.get("name").getAsString());
        assertEquals("23:30", slot.get("end_time").getAsString());
        assertEquals(1, slot.get("sat").getAsInt());
        assertTrue(rule.isFinishing());
    }

    @Test
    public void renamesARuleWithoutChangingItsTimes() {
        // Only the name changes. The latest dialog must not be a WarningDialog, and slot 2 takes
        // the new name.
        seedRules(router, 2, 2);
        TimeRuleSettingActivity rule = openFromRuleManager(1);
        ((EditText) rule.findViewById(R.id.rule_setting_time_name_tv)).setText("Piano");
        rule.getRightButton().performClick();
        drainPool();

        assertFalse(ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertEquals("Piano", hostsInfo().getAsJsonArray("limit_time").get(2).getAsJsonObject().get("name").getAsString());
        assertTrue(rule.isFinishing());
    }

    @Test
    public void deletesARuleOfTheClient() {
        seedRules(router, 2, 2);
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        // A long-press on row 0 opens a popup whose delete item unlinks rule 1, leaving
        // limit_time_2. The list is polled until it is visible with one row, since it reloads
        // after the router write.
        row(limits.findViewById(R.id.lv_internet_limit_rulers), 0).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_window_item_delete).performClick();
        drainPool();

        assertEquals("limit_time_2", hostsInfo().getAsJsonArray("host_info").get(0).getAsJsonObject().get("limit_time").getAsString());
        waitUntil(() -> limits.findViewById(R.id.lv_internet_limit_rulers).getVisibility() == View.VISIBLE
                && ((ListView) limits.findViewById(R.id.lv_internet_limit_rulers)).getAdapter().getCount() == 1);
    }

    @Test
    public void refusesAFifthRule() {
        // Four linked rules: the add button is disabled and its tips text shown. performClick
        // still runs the click handler, which only toasts the limit message and starts no screen.
        seedRules(router, 5, 4);
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        // Called only to wait until all four rows are bound before checking the button.
        row(limits.findViewById(R.id.lv_internet_limit_rulers), 3);
        View add = limits.findViewById(R.id.internet_limit_add_ruler_tv);
        assertFalse(add.isEnabled());
        assertEquals(View.VISIBLE, limits.findViewById(R.id.internet_limit_add_ruler_tips_tv).getVisibility());
        add.performClick();
        assertEquals(limits.getString(R.string.host_settings_internet_limit_max), toastText());
        assertNull(shadowOf(limits).getNextStartedActivity());
    }

    @Test
    public void refusesAnEndBeforeTheStartAndAWeekWithoutDays() {
        TerminalTimeLimitActivity limits = open(TerminalTimeLimitActivity.class, showNetTimeSlot(router, PHONE));
        limits.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        TimeRuleSettingActivity rule = open(TimeRuleSettingActivity.class, shadowOf(limits).getNextStartedActivity());
        // Both end wheels at their first item give an end of 00:00, which is refused. Saving
        // toasts the time error and the editor stays open.
        rule.findViewById(R.id.time_picker_dialog_end_time_layout).performClick();
        spin(rule.findViewById(R.id.wheelpicker_hour), false);
        spin(rule.findViewById(R.id.wheelpicker_minute), false);
        rule.getRightButton().performClick();
        drainPool();
        assertEquals(rule.getString(R.string.host_settings_internet_time_limit_error_time), toastText());
        assertFalse(rule.isFinishing());

        // the last chosen day cannot be cleared
        int[] days = {R.id.week_day_picker_monday, R.id.week_day_picker_tuesday, R.id.week_day_picker_wednesday,
                R.id.week_day_picker_thursday, R.id.week_day_picker_friday, R.id.week_day_picker_saturday, R.id.week_day_picker_sunday};
        // Tapping all seven days in order should clear each. The picker keeps Sunday, the last one
        // tapped, so the mask is 1 << 6 = 64.
        for (int day : days) {
            rule.findViewById(day).performClick();
        }
        assertEquals(1 << 6, ((WeekDayPicker) rule.findViewById(R.id.rule_setting_week_day_picker)).getSelectMask());
        // Every limit_time slot is still JSON null, so neither the refused save nor the day taps
        // wrote a rule.
        for (JsonElement slot : hostsInfo().getAsJsonArray("limit_time")) {
            assertTrue(slot.isJsonNull());
        }
    }
}
