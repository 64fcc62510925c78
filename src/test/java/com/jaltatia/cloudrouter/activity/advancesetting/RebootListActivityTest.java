/*
 * Reboots the router and its extender from the settings tab. It checks that the app restarts its
 * start-up screen and that the boot_count of the router and of the first connected extender each
 * reach 1. The router's reboot wait_time is lowered to 2 before login, and runUntil moves the main
 * looper's clock so the app's timed wait after rebooting can end.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;

/** Reboot the router and its extender from the settings tab, wait, find the router again. */
public class RebootListActivityTest extends RouterAdminTestBase {
    @Test
    public void rebootAllRebootsExtenderAndRouterThenFindsTheRouter() {
        synchronized (router.router()) {
            router.router().device().getAsJsonObject("wait_time").addProperty("reboot", 2);
        }
        loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        settings.findViewById(R.id.tiv_advanced_settings_reboot_router).performClick();
        RebootListActivity list = follow(settings, RebootListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_reset_list);
        // Two rows must be listed before rebooting all; the test later checks that both the router
        // and the extender were rebooted.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        list.getRightButton().performClick();
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> shadowOf(list).peekNextStartedActivity() != null);

        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(10, restart.getIntExtra("extra_login_type", -1));
        // Both boot counters are read under the router lock, after the restart intent has
        // appeared.
        synchronized (router.router()) {
            assertEquals(1, router.router().device().get("boot_count").getAsInt());
            assertEquals(1, router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext").get(0)
                    .getAsJsonObject().get("boot_count").getAsInt());
        }
    }
}
