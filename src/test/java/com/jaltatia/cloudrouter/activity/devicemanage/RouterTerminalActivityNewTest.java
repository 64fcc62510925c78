/*
 * Covers the HyFi tab of the clients screen. One test deletes a connected extender through the
 * confirmation dialog. The other adds one while 2.4 GHz Wi-Fi is off: a warning dialog turns the
 * Wi-Fi on before the search screen is started. openHyfiTab is shared with the HyFi search test,
 * and both tests touch the router's JSON state only under its lock.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The HyFi tab of the clients screen lists the router's extenders. */
public class RouterTerminalActivityNewTest extends StandInTestBase {

    /**
     * Keeps the session token as the login screens do (the HyFi requests go over HTTP), then opens
     * the clients screen on its HyFi tab once the tab has shown the list or the empty view.
     */
    static RouterTerminalActivityNew openHyfiTab() {
        // The token is saved before the activity is built, so the tab's HTTP requests can use it
        // as soon as the tab loads.
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        RouterTerminalActivityNew terminal = Robolectric.buildActivity(RouterTerminalActivityNew.class).setup().get();
        ((TabHost) terminal.findViewById(R.id.tabhost)).setCurrentTab(1);
        // The loading layout going GONE marks that the tab's request has finished, whether it then
        // shows rows or the empty view, so callers can read either.
        waitUntil(() -> terminal.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        return terminal;
    }

    @Test
    public void deletesAConnectedExtender() {
        logIn(router);
        RouterTerminalActivityNew terminal = openHyfiTab();
        ListView list = terminal.findViewById(R.id.hyfi_ext_listvu);
        // Row 0 is inflated straight from the adapter rather than taken from the ListView's
        // children, so it does not depend on a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Living room", ((TextView) row.findViewById(R.id.hyfi_ext_name)).getText().toString());
        row.findViewById(R.id.hyfi_ext_delete_btn).performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // The empty-state layout showing means the tab reloaded and found no extenders.
        waitUntil(() -> terminal.findViewById(R.id.layout_no_hyfi_device).getVisibility() == View.VISIBLE);
        synchronized (router.router()) {
            // A deleted slot becomes JSON null instead of being removed, so the array keeps its
            // length and later slots keep their indices.
            assertEquals(JsonNull.INSTANCE, router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext").get(0));
        }
    }

    /** Extenders join over the 2.4 GHz Wi-Fi: with it off, adding asks to turn it on first. */
    @Test
    public void turnsOnThe24GhzWifiBeforeTheSearch() {
        logIn(router);
        synchronized (router.router()) {
            // Turns off the 2.4 GHz host network and clears the one connected extender, so the tab
            // shows its add button and adding must first deal with the Wi-Fi.
            router.state().getAsJsonObject("wireless").getAsJsonObject("wlan_host_2g").addProperty("enable", 0);
            JsonArray connected = router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext");
            connected.set(0, JsonNull.INSTANCE);
        }
        RouterTerminalActivityNew terminal = openHyfiTab();
        terminal.findViewById(R.id.hyfi_add_btn).performClick();
        // Polls for the warning dialog; until it appears, getLatestDialog can still return null or
        // another dialog, and the cast below would fail.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // peek leaves the intent in place so the next line can take it with
        // getNextStartedActivity.
        waitUntil(() -> shadowOf(terminal).peekNextStartedActivity() != null);
        Intent search = shadowOf(terminal).getNextStartedActivity();
        assertEquals(HyFiSearchActivity.class.getName(), search.getComponent().getClassName());
        synchronized (router.router()) {
            // By the time the search intent exists, the router's 2.4 GHz enable flag reads 1
            // again, so the dialog's right button switched it on before the search started.
            assertTrue(router.state().getAsJsonObject("wireless").getAsJsonObject("wlan_host_2g").get("enable").getAsInt() == 1);
        }
    }
}
