/*
 * Exercises the WAN settings screen for a logged-in router. openWanSettings fetches the module
 * spec into MainApplication so the screen can list WAN rates, then waits for the DHCP or PPPoE
 * view. The tests drive the DHCP options screen and its rate picker, handing each child's result
 * intent back by hand through onActivityResult. They also check the MTU field's error popup and
 * check that the refresh and dial buttons change the router's WAN status.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older WAN screen reads the router's WAN settings; its DHCP options hand edited values back; its refresh button renews the lease; its PPPoE button dials; a refused field shows its error again when focused. */
public class CloudWanSettingsTest extends RouterAdminTestBase {
    /**
     * Returns the WAN screen once either protocol view exists. Which view is built follows the
     * proto in the router's state, so a test that needs PPPoE sets it before calling.
     */
    private CloudWanSettings openWanSettings() {
        loginRouter();
        // the older login keeps the router's module spec, which lists the WAN rates
        FirmwareApi.getModuleSpec(null, false, null, new AbstractApiCallback<ModuleSpecEntity>() {
            @Override
            protected void onResponse(ApiResponse<ModuleSpecEntity> response) {
                MainApplication.setModuleSpec(response.result);
            }
        });
        // Waiting on wan_rate as well ensures the stored spec is the fetched one, with its rate
        // list, before the screen opens.
        runUntil(() -> MainApplication.getModuleSpec() != null && MainApplication.getModuleSpec().wan_rate != null);
        CloudWanSettings wan = Robolectric.buildActivity(CloudWanSettings.class).setup().get();
        // The protocol views are built only after the screen has read the WAN settings from the
        // router, so both start out null.
        runUntil(() -> wan.dhcpView != null || wan.pppoeView != null);
        return wan;
    }

    @Test
    public void dhcpOptionsComeBackEdited() {
        CloudWanSettings wan = openWanSettings();
        wan.dhcpView.findViewById(R.id.tiv_cloud_wan_settings_dhcp_option).performClick();
        CloudWanSettingsDhcpOptions options = follow(wan, CloudWanSettingsDhcpOptions.class);
        assertEquals("StandInRouter", ((EditText) options.findViewById(R.id.et_cloud_wan_settings_dhcp_host)).getText().toString());

        ((EditText) options.findViewById(R.id.et_cloud_wan_settings_dhcp_host)).setText("Home-Router");
        ((EditText) options.findViewById(R.id.et_cloud_wan_settings_dhcp_mtu)).setText("1400");
        options.findViewById(R.id.dtiv_cloud_wan_settings_wan_rate).performClick();
        CloudWanSettingsOptionsItem rates = follow(options, CloudWanSettingsOptionsItem.class);
        RadioGroup group = rates.findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
        // Rate buttons carry their values as tags. The one tagged "3" is checked, and the same
        // value is expected in wan_rate at the end.
        group.check(group.findViewWithTag("3").getId());
        // Results between separately built activities are not delivered on their own here, so the
        // picker's result intent is handed to the options screen by hand.
        options.onActivityResult(0, Activity.RESULT_OK, shadowOf(rates).getResultIntent());
        options.getRightButton().performClick();
        Intent result = shadowOf(options).getResultIntent();
        // The options screen's result code and intent go back to the WAN screen, which copies the
        // hostname, MTU and rate into protocolEntity.
        wan.onActivityResult(1, shadowOf(options).getResultCode(), result);

        assertEquals("Home-Router", wan.protocolEntity.dhcp.hostname);
        assertEquals("1400", wan.protocolEntity.dhcp.mtu);
        assertEquals("3", wan.protocolEntity.wan.wan_rate);
    }

    @Test
    public void refusedMtuPopsUpItsErrorWhenFocusedAgain() {
        CloudWanSettings wan = openWanSettings();
        wan.dhcpView.findViewById(R.id.tiv_cloud_wan_settings_dhcp_option).performClick();
        CloudWanSettingsDhcpOptions options = follow(wan, CloudWanSettingsDhcpOptions.class);
        EditText mtu = options.findViewById(R.id.et_cloud_wan_settings_dhcp_mtu);
        mtu.requestFocus();
        // An empty MTU is left in the field while focus moves away, so the field refuses it.
        mtu.setText("");
        options.findViewById(R.id.et_cloud_wan_settings_dhcp_host).requestFocus();

        // Focusing the refused field again pops up its error in a PopupWindow, found here as the
        // application's latest popup.
        mtu.requestFocus();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertEquals(options.getString(R.string.edit_error_mtu_not_valid), ((TextView) popup.getContentView()).getText().toString());
    }

    @Test
    public void refreshIpRenewsTheLease() {
        synchronized (router.router()) {
            // wan_detect's address is what the router reports after a refresh. The test waits
            // until wan_status shows that address.
            router.router().device().getAsJsonObject("wan_detect").addProperty("ipaddr", "198.51.100.30");
        }
        CloudWanSettings wan = openWanSettings();
        wan.dhcpView.findViewById(R.id.btn_cloud_wan_settings_refrsh_ip).performClick();

        runUntil(() -> {
            synchronized (router.router()) {
                return "198.51.100.30".equals(router.state().getAsJsonObject("network")
                        .getAsJsonObject("wan_status").get("ipaddr").getAsString());
            }
        });
    }

    @Test
    public void pppoeConnectButtonDials() {
        synchronized (router.router()) {
            // The configured protocol and the live status are both switched to PPPoE with
            // link_status 0. The screen then builds its PPPoE view, and the link starts out down.
            router.state().getAsJsonObject("protocol").getAsJsonObject("wan").addProperty("proto", "pppoe");
            JsonObject status = router.state().getAsJsonObject("network").getAsJsonObject("wan_status");
            status.addProperty("proto", "pppoe");
            status.addProperty("link_status", 0);
        }
        CloudWanSettings wan = openWanSettings();
        wan.pppoeView.findViewById(R.id.btn_cloud_wan_settings_pppoe_connet).performClick();

        // Dialing is shown to work by the router's link_status changing from 0 to 1.
        runUntil(() -> {
            synchronized (router.router()) {
                return router.state().getAsJsonObject("network").getAsJsonObject("wan_status").get("link_status").getAsInt() == 1;
            }
        });
    }
}
