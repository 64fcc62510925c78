/*
 * Drives the client time-rule screens under Robolectric and checks the results in the router state
 * held by `router`. openNewRule builds the rule list for a host with no rules, taps add and builds
 * the settings screen from the intent the list started. Each test then sets the two time pickers
 * through setTime and presses the title bar's right button. It reads the router's hosts_info JSON
 * back only while holding the lock on router.router(). A rule opened from the client details is
 * saved back into its own slot, and afterwards the add button still hands out slot 1.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The older internet time rules of a client: a new rule goes to the first free slot, a listed rule is edited in its own. */
public class HostInternetLimitActivityTest extends StandInTestBase {

    /**
     * Returns the settings screen for a new rule. With plan_rule empty the list passes slot 1 as
     * "num", and the assert on it reads 0 if the extra is missing.
     */
    private HostInternetLimitSettingsActivity openNewRule() {
        Sessions.lan();
        RouterHostInfoEntity host = new RouterHostInfoEntity();
        host.mac = "02-66-77-88-99-AA";
        host.hostname = "Laptop";
        host.plan_rule = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostInternetLimitActivity.class).putExtra("host", host);
        HostInternetLimitActivity list = Robolectric.buildActivity(HostInternetLimitActivity.class, intent).setup().get();
        list.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("num", 0));
        return Robolectric.buildActivity(HostInternetLimitSettingsActivity.class, next).setup().get();
    }

    /**
     * Sets both the hour and the minute so the screen shows exactly HH:00. For example, hour 8 is
     * shown as "08:00", as the first test checks.
     */
    private static void setTime(HostInternetLimitSettingsActivity screen, int picker, int hour) {
        ((TimePicker) screen.findViewById(picker)).setHour(hour);
        ((TimePicker) screen.findViewById(picker)).setMinute(0);
    }

    @Test
    public void addsARuleOnTheRouter() {
        HostInternetLimitSettingsActivity screen = openNewRule();
        setTime(screen, R.id.tp_host_internet_limit_settings_start_time, 8);
        setTime(screen, R.id.tp_host_internet_limit_settings_end_time, 18);
        assertEquals("08:00", ((TextView) screen.findViewById(R.id.tv_host_internet_limit_settings_start_time)).getText().toString());
        screen.getRightButton().performClick();
        // Saving goes through the router in the background, so the router state is read only after
        // the screen has finished.
        waitUntil(screen::isFinishing);
        synchronized (router.router()) {
            // Host entry 1 of the router state is the client under test, and rule slot 1 is stored
            // at plan_rule index 0.
            JsonObject rule = router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1)
                    .getAsJsonObject().getAsJsonArray("plan_rule").get(0).getAsJsonObject();
            assertEquals("08:00", rule.get("start_time").getAsString());
            assertEquals("18:00", rule.get("end_time").getAsString());
            // No day was tapped, yet Sunday is set: a new rule starts with every day chosen.
            assertEquals(1, rule.get("sun").getAsInt());
        }
    }

    @Test
    public void refusesAnEndNotAfterTheStartAndNoDay() {
        HostInternetLimitSettingsActivity screen = openNewRule();
        // A start of 18:00 with an end of 08:00 fails the end-after-start check before the days
        // are looked at.
        setTime(screen, R.id.tp_host_internet_limit_settings_start_time, 18);
        setTime(screen, R.id.tp_host_internet_limit_settings_end_time, 8);
        screen.getRightButton().performClick();
        // Runs the main looper so the toast is posted before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("The end time must be after the start time.", toastText());

        setTime(screen, R.id.tp_host_internet_limit_settings_end_time, 20);
        ListView days = screen.findViewById(R.id.lv_host_internet_limit_settings_week);
        // Each click toggles one day. Since all seven start chosen, seven clicks leave none, which
        // brings out the second refusal.
        for (int i = 0; i < 7; i++) {
            days.performItemClick(null, i, i);
        }
        screen.getRightButton().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Choose at least one day.", toastText());
        // Neither refusal closes the screen or writes to the router, so slot 1 stays JSON null.
        assertFalse(screen.isFinishing());
        synchronized (router.router()) {
            assertTrue(router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1)
                    .getAsJsonObject().getAsJsonArray("plan_rule").get(0).isJsonNull());
        }
    }

    @Test
    public void editsARuleOpenedFromTheClientDetails() {
        Sessions.lan();
        synchronized (router.router()) {
            // Puts a rule at plan_rule index 2 (slot 3), so the list shows exactly one rule and
            // the edit has a slot other than the first free one.
            router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1).getAsJsonObject().getAsJsonArray("plan_rule")
                    .set(2, JsonParser.parseString("{\"name\":\"Plan\",\"mon\":1,\"start_time\":\"08:00\",\"end_time\":\"09:00\"}"));
        }
        RouterHostInfoEntity host = new RouterHostInfoEntity();
        host.mac = "02-66-77-88-99-AA";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostInfoActivity.class).putExtra("host", host);
        HostInfoActivity info = Robolectric.buildActivity(HostInfoActivity.class, intent).setup().get();
        // Taps the limit button only after the details screen has loaded the host and shows the
        // button selected.
        waitUntil(() -> info.internetLimitButton.isSelected());
        info.internetLimitButton.performClick();
        HostInternetLimitActivity list = Robolectric.buildActivity(HostInternetLimitActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ListView rules = list.findViewById(R.id.lv_internet_limit_rulers);
        // The one saved rule must be listed and the list on screen before its row is tapped.
        waitUntil(() -> rules.getAdapter().getCount() == 1 && rules.isShown());
        rules.getAdapter().getView(0, null, rules).performClick();
        HostInternetLimitSettingsActivity screen = Robolectric.buildActivity(HostInternetLimitSettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        setTime(screen, R.id.tp_host_internet_limit_settings_end_time, 10);
        screen.getRightButton().performClick();
        waitUntil(screen::isFinishing);
        synchronized (router.router()) {
            // Index 2 changed, so the edit stayed in its own slot and did not move to the first
            // free one.
            assertEquals("10:00", router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1).getAsJsonObject()
                    .getAsJsonArray("plan_rule").get(2).getAsJsonObject().get("end_time").getAsString());
        }
        // Slot 1 is still free even though slot 3 is used, so add again hands out slot 1.
        list.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("num", 0));
    }

    /**
     * The app's toasts use their own layout, whose text sits in tv_toast_msg.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }
}
