/*
 * Covers factory reset from the settings tab. In local mode the first row, labelled Reset, is
 * confirmed in a ResetWarningDialog. The app then restarts its start-up screen and forgets the
 * saved router password, and the router's password is empty. In cloud mode, set through the
 * network preference before the tab opens, tapping the reset item shows a refusal dialog and
 * starts no screen. Both tests log in through loginRouter, which saves ADMIN_PASSWORD under the
 * device MAC.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.ResetWarningDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;

/** Factory reset from the settings tab; refused while logged in through the cloud. */
public class ResetListActivityTest extends RouterAdminTestBase {
    @Test
    public void resetRestoresFactorySettingsAndClearsTheLocalLogin() {
        synchronized (router.router()) {
            // Lowers the router's reset wait_time to 2, so the wait after confirming stays short.
            router.router().device().getAsJsonObject("wait_time").addProperty("reset", 2);
        }
        RouterDevice device = loginRouter();
        TPRouterSettingsActivity settings = openSettings();
        tapOnScreen(settings, R.id.tiv_advanced_settings_reset_router);
        ResetListActivity list = follow(settings, ResetListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_reset_list);
        // Counts laid-out children rather than adapter items, because the next step reads a view
        // from the first child.
        waitUntil(() -> rows.getChildCount() == 2);

        TextView resetRouter = rows.getChildAt(0).findViewById(R.id.tv_reboot);
        assertEquals("Reset", resetRouter.getText().toString());
        resetRouter.performClick();
        ((ResetWarningDialog) latestDialog()).getRightButton().performClick();
        runUntil(() -> shadowOf(list).peekNextStartedActivity() != null);

        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        // loginRouter set the preference keyed by MAC plus password; null here shows that the
        // reset cleared it.
        assertNull(PreferenceHelper.getRouterString(device.mac + "password"));
        synchronized (router.router()) {
            assertEquals("", router.router().device().get("password").getAsString());
        }
    }

    @Test
    public void resetIsRefusedInCloudMode() {
        loginRouter();
        // Cloud mode is set after login but before the settings tab is built.
        PreferenceHelper.setNetworkPreferenceCloud(1);
        TPRouterSettingsActivity settings = openSettings();
        tapOnScreen(settings, R.id.tiv_advanced_settings_reset_router);

        WarningDialog refusal = (WarningDialog) latestDialog();
        assertTrue(refusal.isShowing());
        assertEquals(settings.getString(R.string.advanced_settings_reset_router_no_allow), refusal.getContentView().getText().toString());
        // No screen was started and the router's password is unchanged, so the reset never reached
        // the router.
        assertNull(shadowOf(settings).getNextStartedActivity());
        synchronized (router.router()) {
            assertEquals(ADMIN_PASSWORD, router.router().device().get("password").getAsString());
        }
    }
}
