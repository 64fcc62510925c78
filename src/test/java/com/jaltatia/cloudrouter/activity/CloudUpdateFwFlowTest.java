/*
 * Runs a firmware upgrade from the firmware check screen. A refresh makes the update button
 * visible, and clicking it opens the upgrade screen. That screen installs the offered firmware and
 * starts the reconnect activity with the router's reboot wait. The router's state is then checked
 * for the new version. A cancelled result from the reconnect wait makes the upgrade screen look
 * for the router on the LAN and start the app's init activity.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterUpdateFwActivity;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Firmware upgrade from the older firmware screen's update button: download, upgrade, reboot wait, find the router again. */
public class CloudUpdateFwFlowTest extends RouterAdminTestBase {
    @Test
    public void updateButtonInstallsTheOfferedFirmware() {
        loginRouter();
        CloudCheckFwVersionActivity check = Robolectric.buildActivity(CloudCheckFwVersionActivity.class).setup().get();
        check.findViewById(R.id.btn_cloud_check_fw_version_fresh_fw).performClick();
        View update = check.findViewById(R.id.btn_cloud_check_fw_version_update);
        // The update button turns visible after the refresh's reply arrives, so the click waits
        // for it.
        runUntil(() -> update.getVisibility() == View.VISIBLE);
        update.performClick();

        // The upgrade screen used from here on is the activity that the check screen started.
        RouterUpdateFwActivity upgrade = follow(check, RouterUpdateFwActivity.class);
        runUntil(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
        Intent reconnect = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(SettingReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        // The offline_time extra carries the reboot wait to the reconnect screen; 0 would mean the
        // extra was not set.
        assertEquals(120, reconnect.getIntExtra("offline_time", 0));   // the router's wait_time for the reboot
        synchronized (router.router()) {
            assertEquals("1.0.1 Build 20240601", router.state().getAsJsonObject("device_info")
                    .getAsJsonObject("info").get("sw_version").getAsString());
        }

        // back from the reconnect wait, the router is looked for on the LAN and the app starts again
        shadowOf(upgrade).receiveResult(reconnect, Activity.RESULT_CANCELED, null);
        // The upgrade screen's next start is awaited; by then its title has switched to the text
        // for a router that was found again.
        runUntil(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
        assertEquals(upgrade.getString(R.string.router_reboot_discover_right),
                ((TextView) upgrade.findViewById(R.id.tv_cloud_update_fw_title)).getText().toString());
        assertEquals(InitAppActivity.class.getName(),
                shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }
}
