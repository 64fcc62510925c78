/*
 * Upgrades an extender and then its router from the list screen that the update item opens while
 * hyfi stays in module_spec. Row 1 is the extender and row 0 the router; each row's update button
 * is shown while that device has firmware on offer. After the extender upgrade, the test waits
 * until the extender reports 1.0.1, its button is gone and the router's button is shown. It then
 * upgrades the router and expects the app to restart its start-up screen.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;

/**
 * The router's cloud status offers new firmware for the router and its extender; upgrade the
 * extender, then the router, and find the router again.
 */
public class RouterCheckFwVersionHostAndExtActivityTest extends RouterAdminTestBase {
    @Test
    public void upgradeInstallsTheOfferedFirmwareOnExtenderAndRouter() {
        synchronized (router.router()) {
            router.router().device().getAsJsonObject("wait_time").addProperty("fw_download", 2);
        }
        loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        settings.findViewById(R.id.dtiv_advanced_settings_fw_update).performClick();
        RouterCheckFwVersionHostAndExtActivity check = follow(settings, RouterCheckFwVersionHostAndExtActivity.class);
        ListView rows = check.findViewById(R.id.lv_cloud_check_fw_version_list);
        // The extender row's button appearing marks that the offer from the router's cloud status
        // has loaded.
        runUntil(() -> updateButton(rows, 1) != null);
        updateButton(rows, 1).performClick();
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        // All three conditions are needed before the router is upgraded: the extender has its new
        // version, its row no longer offers an update, and the router row does.
        runUntil(() -> extenderVersion().equals("1.0.1") && updateButton(rows, 1) == null && updateButton(rows, 0) != null);

        updateButton(rows, 0).performClick();
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> shadowOf(check).peekNextStartedActivity() != null);

        Intent restart = shadowOf(check).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        synchronized (router.router()) {
            assertEquals("1.0.1 Build 20240601", router.state().getAsJsonObject("device_info")
                    .getAsJsonObject("info").get("sw_version").getAsString());
        }
    }

    /** The update button of a row on screen, or null while that row offers none. */
    private static View updateButton(ListView rows, int row) {
        // ListView children exist only after a layout pass, so populateItems builds them before a
        // row is read.
        shadowOf(rows).populateItems();
        View button = rows.getChildCount() > row ? rows.getChildAt(row).findViewById(R.id.btn_item_router_version_update) : null;
        // A button that exists but is hidden counts as absent, which lets the waits detect when a
        // row stops offering an update.
        return button != null && button.isShown() ? button : null;
    }

    private String extenderVersion() {
        // Read under the router lock, like every access to its state.
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext").get(0)
                    .getAsJsonObject().get("cur_fw_version").getAsString();
        }
    }
}
