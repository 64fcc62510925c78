package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The DHCP server's address pool, lease time and DNS, and the rules the router refuses. */
public class RouterDHCPSettingsActivityTest extends SettingsTabTestBase {
    private RouterDHCPSettingsActivity open() {
        RouterDHCPSettingsActivity screen = openFromSettings(R.id.tiv_advanced_settings_dhcp_setting, RouterDHCPSettingsActivity.class);
        // The save button appearing marks that the current settings have loaded.
        waitUntil(() -> screen.getRightButton().getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void savesModePoolLeaseAndDns() {
        RouterDHCPSettingsActivity screen = open();
        screen.findViewById(R.id.dtiv_cloud_dhcp_settings_mode).performClick();
        // Picks the second option of the mode list; after the save the router holds auto 0 and
        // enable 1.
        pickOption(screen, 1);
        type(screen, R.id.et_cloud_dhcp_settings_ip_pool_start, "127.0.0.50");
        type(screen, R.id.et_cloud_dhcp_settings_ip_pool_end, "127.0.0.150");
        // The lease is typed as 60 and stored as 3600, sixty times the entered number.
        type(screen, R.id.et_cloud_dhcp_settings_lease_time, "60");
        type(screen, R.id.et_cloud_dhcp_settings_dns_snd, "127.0.0.53");
        screen.getRightButton().performClick();
        // The save runs in the background, so the test waits on pool_start and then reads the rest
        // of the section from one copy.
        waitUntil(() -> router("dhcpd", "udhcpd").get("pool_start").getAsString().equals("127.0.0.50"));
        JsonObject dhcpd = router("dhcpd", "udhcpd");
        assertEquals("127.0.0.150", dhcpd.get("pool_end").getAsString());
        assertEquals(3600, dhcpd.get("lease_time").getAsInt());
        assertEquals("127.0.0.53", dhcpd.get("snd_dns").getAsString());
        assertEquals(0, dhcpd.get("auto").getAsInt());
        assertEquals(1, dhcpd.get("enable").getAsInt());
    }

    @Test
    public void highCapacityReaddressesTheLan() {
        RouterDHCPSettingsActivity screen = open();
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_cloud_dhcp_settings_capacity_ip)).getText().length() > 0);
        screen.findViewById(R.id.dtiv_cloud_dhcp_settings_capacity).performClick();
        pickOption(screen, 1);
        waitUntil(() -> "127.1.0.1".contentEquals(((TextView) screen.findViewById(R.id.tv_cloud_dhcp_settings_capacity_ip)).getText()));
        screen.getRightButton().performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        waitUntil(() -> router("network", "massive_sta_capacity").get("enable").getAsInt() == 1);
        JsonObject lan = router("network", "lan");
        assertEquals("127.1.0.1", lan.get("ipaddr").getAsString());
        assertEquals("255.255.0.0", lan.get("netmask").getAsString());
    }

    @Test
    public void refusesPoolOutsideSubnetStartAfterEndAndLeaseOutOfRange() {
        RouterDHCPSettingsActivity screen = open();
        type(screen, R.id.et_cloud_dhcp_settings_ip_pool_end, "127.0.1.20");
        // An end address in 127.0.1 is refused while typing as outside the LAN subnet.
        assertEquals("The address pool must be in the LAN subnet.", errorUnder(screen, R.id.et_cloud_dhcp_settings_ip_pool_end));
        type(screen, R.id.et_cloud_dhcp_settings_ip_pool_end, "127.0.0.199");
        type(screen, R.id.et_cloud_dhcp_settings_ip_pool_start, "127.0.0.220");
        assertEquals("The start address cannot be after the end address.", errorUnder(screen, R.id.et_cloud_dhcp_settings_ip_pool_start));
        type(screen, R.id.et_cloud_dhcp_settings_ip_pool_start, "127.0.0.100");
        type(screen, R.id.et_cloud_dhcp_settings_lease_time, "3000");
        // A lease of 3000 is refused; after a save attempt the router still holds its earlier
        // 7200, so the out-of-range lease was not written.
        assertEquals(screen.getString(R.string.edit_error_lease_time_not_valid), errorUnder(screen, R.id.et_cloud_dhcp_settings_lease_time));
        screen.getRightButton().performClick();
        waitForRouterCalls();
        assertEquals(7200, router("dhcpd", "udhcpd").get("lease_time").getAsInt());
    }

    @Test
    public void routerWithoutCapacityChecksFieldsOnSave() {
        // a router without the client-capacity choice (feature 62)
        synchronized (router.router()) {
            // Setting massive_sta_capacity to 0 before opening the screen selects the case where
            // fields are checked when save is pressed.
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").addProperty("massive_sta_capacity", 0);
        }
        RouterDHCPSettingsActivity screen = open();
        // 256 exceeds the largest octet value, 255, so the gateway is invalid. The error is read
        // after pressing save, and the router keeps 127.0.0.2.
        type(screen, R.id.et_cloud_dhcp_settings_gateway, "127.0.0.256");
        screen.getRightButton().performClick();
        waitForRouterCalls();
        assertEquals(screen.getString(R.string.edit_error_gateway_not_valid), errorUnder(screen, R.id.et_cloud_dhcp_settings_gateway));
        assertEquals("127.0.0.2", router("dhcpd", "udhcpd").get("gateway").getAsString());
    }

    @Test
    public void backWithClearedLeaseAsksBeforeLeaving() {
        RouterDHCPSettingsActivity screen = open();
        // Emptying the lease field and pressing back raises the unsaved-content warning and leaves
        // the screen open.
        type(screen, R.id.et_cloud_dhcp_settings_lease_time, "");
        screen.getBackButton().performClick();
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.dialog_warning_not_save_content), dialog.getContentView().getText().toString());
        assertFalse(screen.isFinishing());
    }
}
