/*
 * Runs the single-router firmware flow. With hyfi removed from module_spec, the update item leads
 * to RouterCheckFwVersionActivity. That screen shows 1.0.0, checks for new firmware and offers
 * 1.0.1; after confirmation it upgrades the router and restarts the app's start-up screen. The
 * fw_download wait is set to 2 before login, and every wait goes through runUntil, so timed steps
 * on the main looper run.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.widget.TextViewItem;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;

/** Firmware upgrade on a router without extenders: check for new firmware, upgrade, find the router again. */
public class RouterCheckFwVersionActivityTest extends RouterAdminTestBase {
    @Test
    public void checkThenUpgradeInstallsTheOfferedFirmware() {
        synchronized (router.router()) {
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").remove("hyfi");
            router.router().device().getAsJsonObject("wait_time").addProperty("fw_download", 2);
        }
        loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        settings.findViewById(R.id.dtiv_advanced_settings_fw_update).performClick();
        RouterCheckFwVersionActivity check = follow(settings, RouterCheckFwVersionActivity.class);
        TextViewItem current = check.findViewById(R.id.tvi_cloud_check_fw_version_current_version);
        // The current version is shown only after the screen's query returns.
        runUntil(() -> current.getRightText().equals("1.0.0"));

        check.findViewById(R.id.btn_cloud_check_fw_version_fresh_fw).performClick();
        View update = check.findViewById(R.id.btn_cloud_check_fw_version_update);
        // The update button appears once the check has found newer firmware, and the offered
        // version is read after that.
        runUntil(() -> update.getVisibility() == View.VISIBLE);
        TextViewItem offered = check.findViewById(R.id.tvi_cloud_check_fw_version_new_version);
        assertEquals("1.0.1", offered.getRightText());
        update.performClick();
        ((WarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> shadowOf(check).peekNextStartedActivity() != null);

        Intent restart = shadowOf(check).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        // The router's stored sw_version now holds the offered 1.0.1 together with its build
        // suffix.
        synchronized (router.router()) {
            assertEquals("1.0.1 Build 20240601", router.state().getAsJsonObject("device_info")
                    .getAsJsonObject("info").get("sw_version").getAsString());
        }
    }
}
