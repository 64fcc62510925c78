/*
 * Tests per-client site blocking and the shared site rule list. forPhone queries the host list
 * through RouterSettingsApi and packs the first host, checked to be PHONE, as the host extra other
 * client screen tests reuse. One test picks a site into the phone's forbid_domain and removes it
 * again. Another adds a rule in the rule manager after two rejected inputs, then deletes one. The
 * last fills the phone with eight entries and checks that the add button starts nothing.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.PHONE;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.logIn;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.row;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A client's website restrictions, from the client's site-limit screen. */
public class TerminalSiteLimitActivityTest extends StandInTestBase {

    /** The client record the client screens pass on as the "host" extra. */
    static Intent forPhone(Class<?> screen) {
        // The query must return 0 before the host list is read, and the list's first entry must be
        // the phone.
        assertEquals(0, RouterSettingsApi.queryHostInfo());
        RouterHostInfoBean phone = RouterSettingsApi.getRouterHostInfoList().get(0);
        assertEquals(PHONE, phone.mac);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("host", phone);
    }

    /**
     * Reads the phone's forbid_domain, a comma-separated list of rule ids, under the router lock.
     */
    private String phoneForbidDomain() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(0)
                    .getAsJsonObject().get("forbid_domain").getAsString();
        }
    }

    @Test
    public void picksAndRemovesARestrictedSite() {
        logIn(router);
        TerminalSiteLimitActivity limits = Robolectric.buildActivity(TerminalSiteLimitActivity.class,
                forPhone(TerminalSiteLimitActivity.class)).setup().get();
        // Waits for addRuleButton to be enabled before clicking the rules button.
        waitUntil(() -> limits.addRuleButton.isEnabled());
        limits.findViewById(R.id.btn_internet_limit_rulers).performClick();
        TerminalPickDomainActivity pick = Robolectric.buildActivity(TerminalPickDomainActivity.class,
                shadowOf(limits).getNextStartedActivity()).setup().get();
        ListView sites = pick.findViewById(R.id.activity_terminal_pick_site_lv);
        TextView second = row(sites, 1).findViewById(R.id.tv_internet_site_limit_domain);
        assertEquals("video.example", second.getText().toString());
        // Selects position 1, video.example, which the router then stores in the phone's list by
        // its id forbid_domain_1.
        sites.performItemClick(sites.getChildAt(1), 1, 1);
        pick.getRightButton().performClick();
        waitUntil(pick::isFinishing);
        assertEquals("forbid_domain_1", phoneForbidDomain());

        // Reloads the rules so the list shows the site just added before its delete icon is
        // clicked.
        limits.fetchRules();
        ListView rules = limits.findViewById(R.id.lv_internet_limit_rulers);
        waitUntil(() -> rules.getAdapter().getCount() == 1);
        row(rules, 0).findViewById(R.id.iv_internet_site_limit_delete).performClick();
        // Removing the only site leaves forbid_domain as an empty string.
        waitUntil(() -> phoneForbidDomain().isEmpty());
    }

    @Test
    public void addsAndDeletesWebsiteRulesInTheRuleManager() {
        logIn(router);
        RuleItemsSiteActivity manager = Robolectric.buildActivity(RuleItemsSiteActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.activity_manage_site_lv);
        // The list starts with two rules; the count and the button state are polled together.
        waitUntil(() -> manager.addRuleButton.isEnabled() && list.getAdapter().getCount() == 2);
        manager.addRuleButton.performClick();
        SiteRuleSettingActivity rule = Robolectric.buildActivity(SiteRuleSettingActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        // usedIds must be filled before saving, as the duplicate check on the third input depends
        // on the rules already loaded.
        waitUntil(() -> rule.usedIds != null);
        EditText input = rule.findViewById(R.id.et_host_internet_site_add_rule);
        // This input is rejected with the invalid-site toast, and the screen stays open for the
        // next try.
        input.setText("bad site.example");
        rule.getRightButton().performClick();
        assertEquals(rule.getString(R.string.internet_site_limit_invalid), toastText());
        // games.example is turned away with the exists toast, as a rule for it is already present.
        input.setText("games.example");
        rule.getRightButton().performClick();
        assertEquals(rule.getString(R.string.internet_site_limit_exists), toastText());
        input.setText("news.example");
        rule.getRightButton().performClick();
        waitUntil(rule::isFinishing);
        // The new rule takes index 2, after the two that were there at the start.
        assertEquals("news.example", siteRules().get(2).getAsJsonObject().get("domain").getAsString());

        manager.refreshRules();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        row(list, 0).findViewById(R.id.iv_internet_site_limit_delete).performClick();
        // Deleting row 0 leaves null at index 0, so the array keeps its length.
        waitUntil(() -> siteRules().get(0).isJsonNull());
    }

    /**
     * The deep copy is taken under the lock, so each poll reads a snapshot that later router
     * writes cannot change while it is checked.
     */
    private JsonArray siteRules() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").getAsJsonArray("forbid_domain").deepCopy();
        }
    }

    @Test
    public void aClientHoldsAtMostEightSites() {
        logIn(router);
        synchronized (router.router()) {
            // Eight comma-separated ids fill the phone's list to the most it may hold.
            router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(0).getAsJsonObject()
                    .addProperty("forbid_domain", "forbid_domain_0,forbid_domain_1,forbid_domain_2,forbid_domain_3,"
                            + "forbid_domain_4,forbid_domain_5,forbid_domain_6,forbid_domain_7");
        }
        TerminalSiteLimitActivity limits = Robolectric.buildActivity(TerminalSiteLimitActivity.class,
                forPhone(TerminalSiteLimitActivity.class)).setup().get();
        waitUntil(() -> limits.addRuleButton.isEnabled());
        limits.findViewById(R.id.btn_internet_limit_rulers).performClick();
        // No started activity means the full list keeps the picker from opening.
        assertNull(shadowOf(limits).getNextStartedActivity());
    }
}
