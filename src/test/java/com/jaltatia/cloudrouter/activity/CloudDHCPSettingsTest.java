package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older DHCP server screen: the pool and lease time (in minutes) are saved to the router. */
public class CloudDHCPSettingsTest extends RouterAdminTestBase {
    private CloudDHCPSettings open() {
        loginRouter();
        CloudDHCPSettings dhcp = Robolectric.buildActivity(CloudDHCPSettings.class).setup().get();
        runUntil(() -> dhcp.getRightButton().getVisibility() == View.VISIBLE);
        return dhcp;
    }

    @Test
    public void poolAndLeaseTimeAreSaved() {
        CloudDHCPSettings dhcp = open();
        // The field shows minutes while the router stores seconds, so the router's 7200 seconds
        // reads as 120.
        assertEquals("120", ((EditText) dhcp.findViewById(R.id.et_cloud_dhcp_settings_lease_time)).getText().toString());
        ((EditText) dhcp.findViewById(R.id.et_cloud_dhcp_settings_ip_pool_end)).setText("127.0.0.150");
        ((EditText) dhcp.findViewById(R.id.et_cloud_dhcp_settings_lease_time)).setText("60");
        // The right button saves, and the screen finishes once the save is done.
        dhcp.getRightButton().performClick();
        runUntil(dhcp::isFinishing);

        synchronized (router.router()) {
            JsonObject server = router.state().getAsJsonObject("dhcpd").getAsJsonObject("udhcpd");
            assertEquals("127.0.0.150", server.get("pool_end").getAsString());
            // The 60 minutes entered are stored as 60 × 60 = 3600 seconds.
            assertEquals(3600, server.get("lease_time").getAsInt());
        }
    }

    @Test
    public void tooLongLeaseTimeIsRefused() {
        CloudDHCPSettings dhcp = open();
        ((EditText) dhcp.findViewById(R.id.et_cloud_dhcp_settings_lease_time)).setText("3000");
        dhcp.getRightButton().performClick();
        // A refused value shows a toast instead of finishing the screen.
        runUntil(() -> latestToastText() != null);

        assertEquals(dhcp.getString(R.string.edit_error_fields_have_error), latestToastText());
        synchronized (router.router()) {
            // The lease time is still the starting 7200 seconds, so the refused 3000 minutes were
            // not written.
            assertEquals(7200, router.state().getAsJsonObject("dhcpd").getAsJsonObject("udhcpd").get("lease_time").getAsInt());
        }
    }
}
