/*
 * Runs the setup guide up to the internet connection screen and checks detection, the WAN port
 * choice and the connection types. Each test opens the guide from the device list, sets an admin
 * password and waits with detected until the screen offers a connection type. Choices go through
 * the port and mode dialog fragments, and results are read back from copies of the router's state
 * as well as from the screen. Refusals are provoked either by rebooting the router, which ends the
 * admin session, or by a gateway outside the subnet.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.widget.ErrorDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.componententry.TPRctSettingGuideWdsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The guide detects how the router reaches the internet; the user may pick the WAN port and another connection type. */
public class SettingWanModeActivityTest extends SetupGuideTestBase {
    @Test
    public void detectsThenSavesPortAndStaticAddress() {
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        assertEquals(wan.getString(R.string.setting_wan_mode_dynamic), text(wan, R.id.wan_current_mode));
        assertEquals("WAN", text(wan, R.id.wan_current_port));

        wan.findViewById(R.id.wan_current_port).performClick();
        ViewGroup ports = dialog(wan, "select_port_dialog_tag").findViewById(R.id.select_port_item_container);
        // Port rows are matched by their label rather than by position.
        for (int i = 0; i < ports.getChildCount(); i++) {
            if (((TextView) ports.getChildAt(i)).getText().toString().equals("LAN1/WAN")) {
                ports.getChildAt(i).performClick();
            }
        }
        // waitLong also advances the main looper clock so delayed messages run; the wait ends only
        // once the label has changed and the latest dialog is closed, within 30 seconds, and
        // detected then waits for detection to finish again.
        waitLong(30, () -> text(wan, R.id.wan_current_port).equals("LAN1/WAN") && !ShadowDialog.getLatestDialog().isShowing());
        detected(wan);
        // After choosing LAN1/WAN the router stores the port as the string 2.
        assertEquals("2", routerState("protocol", "wan").get("wan_port").getAsString());

        chooseMode(wan, R.id.select_mode_static_tv);
        staticAddress(wan, "198.51.100.20", "255.255.255.0", "198.51.100.1");
        wan.getRightButton().performClick();
        next(wan, SettingWirelessActivity.class);
        // The static choice is stored as wan_type 1, alongside the address, mask, gateway and both
        // DNS servers typed in staticAddress.
        assertEquals(1, routerState("protocol", "wan").get("wan_type").getAsInt());
        JsonObject address = routerState("protocol", "static");
        assertEquals("198.51.100.20", address.get("ipaddr").getAsString());
        assertEquals("255.255.255.0", address.get("netmask").getAsString());
        assertEquals("198.51.100.1", address.get("gateway").getAsString());
        assertEquals("198.51.100.53", address.get("pri_dns").getAsString());
        assertEquals("198.51.100.54", address.get("snd_dns").getAsString());
    }

    @Test
    public void refusedPortSwitchClosesItsLoadingDialog() {
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        wan.findViewById(R.id.wan_current_port).performClick();
        ViewGroup ports = dialog(wan, "select_port_dialog_tag").findViewById(R.id.select_port_item_container);
        // The dialog is opened and detection awaited before the reboot, so the refusal comes from
        // the port switch and not from an earlier request.
        detected(wan);
        // the router restarts, which ends the admin session: it refuses the switch
        synchronized (router.router()) {
            router.router().handle(JsonParser.parseString("{\"method\": \"do\", \"system\": {\"reboot\": null}}").getAsJsonObject(), true);
        }
        for (int i = 0; i < ports.getChildCount(); i++) {
            if (((TextView) ports.getChildAt(i)).getText().toString().equals("LAN1/WAN")) {
                ports.getChildAt(i).performClick();
            }
        }
        // A showing SingleInstanceDialog is taken as the sign that the refused request has been
        // answered; only then are the label and any loading dialog checked.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SingleInstanceDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("WAN", text(wan, R.id.wan_current_port));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProcessDialog && d.isShowing()));
    }

    @Test
    public void relayChoicesOpenTheirScreens() {
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        TextView tip = wan.findViewById(R.id.skip_guide_tip_tv);
        // The clickable word is found by searching the tip for the AP keyword string, and the span
        // covering its first character is clicked; the WDS activity must be started for a result.
        int ap = tip.getText().toString().indexOf(wan.getString(R.string.setting_wan_skip_guide_keyword_ap));
        ((Spanned) tip.getText()).getSpans(ap, ap + 1, ClickableSpan.class)[0].onClick(tip);
        assertEquals(TPRctSettingGuideWdsActivity.class.getName(),
                shadowOf(wan).getNextStartedActivityForResult().intent.getComponent().getClassName());

        View wiredRelay = chooseMode(wan, R.id.select_mode_wired_relay_tv);
        assertEquals(View.VISIBLE, wiredRelay.getVisibility());
        // Going on from wired relay passes guide_setting_type 1 to the wireless screen.
        assertEquals(1, next(wan, SettingWirelessActivity.class).getIntExtra("guide_setting_type", 0));
    }

    @Test
    public void skipEndsTheGuideAndOpensTabs() {
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        wan.getLeftButton().performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        assertEquals(4, next(wan, InitAppActivity.class).getIntExtra("extra_login_type", 0));
        // The restart intent can be seen before the router's is_factory flag drops to 0, hence the
        // wait.
        waitUntil(() -> routerState("system", "sys").get("is_factory").getAsInt() == 0);
    }

    @Test
    public void refusesBadAddressesAndLongPppoePassword() {
        SettingWanModeActivity wan = detected(setAdminPassword(openGuideFromDeviceList(), "Admin-pass1"));
        chooseMode(wan, R.id.select_mode_static_tv);
        type(wan, R.id.setting_wan_static_addr_text, "300.1.1.1");
        assertEquals(wan.getString(R.string.edit_error_ip_not_valid), leave(wan, R.id.setting_wan_static_addr_text));
        type(wan, R.id.setting_wan_static_mask_text, "0.0.0.0");
        assertEquals(wan.getString(R.string.edit_error_netmask_error), leave(wan, R.id.setting_wan_static_mask_text));
        assertFalse(wan.getRightButton().isEnabled());

        // a gateway outside the address's subnet: the router refuses the whole setting
        staticAddress(wan, "198.51.100.20", "255.255.255.0", "203.0.113.1");
        wan.getRightButton().performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        // wan_type stays at 2 and the static address stays all zeros, so none of the refused
        // setting was saved.
        assertEquals(2, routerState("protocol", "wan").get("wan_type").getAsInt());
        assertEquals("0.0.0.0", routerState("protocol", "static").get("ipaddr").getAsString());

        chooseMode(wan, R.id.select_mode_pppoe_tv);
        // A zeroed char array of length 119 becomes 119 p characters, one over the 118 the message
        // under the field is expected to mention.
        type(wan, R.id.setting_wan_pppoe_password_text, new String(new char[119]).replace('\0', 'p'));
        assertTrue(leave(wan, R.id.setting_wan_pppoe_password_text).contains("118"));
    }

    /**
     * Fills the static fields with the given values plus two fixed DNS servers, which the first
     * test reads back.
     */
    private static void staticAddress(SettingWanModeActivity wan, String address, String mask, String gateway) {
        type(wan, R.id.setting_wan_static_addr_text, address);
        type(wan, R.id.setting_wan_static_mask_text, mask);
        type(wan, R.id.setting_wan_static_gate_text, gateway);
        type(wan, R.id.setting_wan_static_dns_first_text, "198.51.100.53");
        type(wan, R.id.setting_wan_static_dns_second_text, "198.51.100.54");
    }
}
