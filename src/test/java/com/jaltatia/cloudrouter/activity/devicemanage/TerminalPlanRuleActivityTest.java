/*
 * Exercises the phone client's plan rules on a router whose module spec sets host_time_mng_type to
 * 0, which the @Before step writes before each test. Each test opens the rule list through
 * showNetTimeSlot and acts through the rule setting screen or the long-press popup. It then calls
 * drainPool so queued work runs before the first slot of the phone's plan_rule array is read.
 * seedRule fills that slot with a rule for every day from 20:00 to 21:30, used by the change and
 * delete tests.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.PHONE;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.drainPool;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.open;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.row;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.showNetTimeSlot;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.spin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A client's plan rules, on a router without time-limit tables, opened from the status screen's event. */
public class TerminalPlanRuleActivityTest extends StandInTestBase {

    @Before
    public void routerWithPlanRules() {
        synchronized (router.router()) {
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").addProperty("host_time_mng_type", 0);
        }
    }

    private void seedRule() {
        JsonObject rule = new JsonObject();
        rule.addProperty("name", "Night");
        // Every day flag is set to 1, so the seeded rule covers the whole week.
        for (String day : new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"}) {
            rule.addProperty(day, 1);
        }
        rule.addProperty("start_time", "20:00");
        rule.addProperty("end_time", "21:30");
        synchronized (router.router()) {
            // Replacing slot 0 makes this rule the first row in the list screen.
            planRules().set(0, rule);
        }
    }

    /**
     * Returns the live plan_rule array of the first host, not a copy, so seedRule's set changes
     * the router state directly.
     */
    private JsonArray planRules() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(0)
                    .getAsJsonObject().getAsJsonArray("plan_rule");
        }
    }

    @Test
    public void addsAPlanRule() {
        TerminalPlanRuleActivity rules = open(TerminalPlanRuleActivity.class, showNetTimeSlot(router, PHONE));
        rules.findViewById(R.id.internet_limit_add_ruler_tv).performClick();
        TerminalPlanRuleSettingActivity rule = open(TerminalPlanRuleSettingActivity.class, shadowOf(rules).getNextStartedActivity());
        ((EditText) rule.findViewById(R.id.rule_setting_time_name_tv)).setText("Weekdays");
        // Both wheels are spun with false; the start time saved afterwards is 00:00, as asserted
        // below.
        spin(rule.findViewById(R.id.wheelpicker_hour), false);
        spin(rule.findViewById(R.id.wheelpicker_minute), false);
        // The Sunday click leaves sun at 0 in the saved rule.
        rule.findViewById(R.id.week_day_picker_sunday).performClick();
        rule.getRightButton().performClick();
        drainPool();

        // The added rule is read back from slot 0 of the phone's plan_rule array.
        JsonObject added = planRules().get(0).getAsJsonObject();
        assertEquals("Weekdays", added.get("name").getAsString());
        assertEquals("00:00", added.get("start_time").getAsString());
        assertEquals(0, added.get("sun").getAsInt());
        assertTrue(rule.isFinishing());
    }

    @Test
    public void changesAPlanRule() {
        seedRule();
        TerminalPlanRuleActivity rules = open(TerminalPlanRuleActivity.class, showNetTimeSlot(router, PHONE));
        row(rules.findViewById(R.id.lv_internet_limit_rulers), 0).performClick();
        TerminalPlanRuleSettingActivity rule = open(TerminalPlanRuleSettingActivity.class, shadowOf(rules).getNextStartedActivity());
        // Selects the end time, so the hour wheel below edits it instead of the start.
        rule.findViewById(R.id.time_picker_dialog_end_time_layout).performClick();
        // Spinning the hour wheel with true moves the seeded 21:30 end to 23:30, the value
        // asserted below.
        spin(rule.findViewById(R.id.wheelpicker_hour), true);
        rule.getRightButton().performClick();
        drainPool();

        assertEquals("23:30", planRules().get(0).getAsJsonObject().get("end_time").getAsString());
        assertTrue(rule.isFinishing());
    }

    @Test
    public void deletesAPlanRule() {
        seedRule();
        TerminalPlanRuleActivity rules = open(TerminalPlanRuleActivity.class, showNetTimeSlot(router, PHONE));
        // A long press, not a click, opens the popup that holds the delete item.
        row(rules.findViewById(R.id.lv_internet_limit_rulers), 0).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_window_item_delete).performClick();
        drainPool();

        // Deleting leaves JSON null in the slot rather than shortening the array.
        assertTrue(planRules().get(0).isJsonNull());
    }
}
