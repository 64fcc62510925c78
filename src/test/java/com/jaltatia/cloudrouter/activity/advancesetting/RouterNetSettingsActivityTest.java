/*
 * Exercises the Internet (WAN) settings screens against the router's state after logIn() has
 * connected and logged in. openNetScreen() builds the settings tab, taps its Internet item and
 * builds the screen that starts. openTypeScreen() goes one step further, to the connection-type
 * list. Tests fill fields through input(), tap the title bar's right button, then poll with
 * waitUntil until the router's state or the latest toast changes. section() reads the router state
 * back as a copy taken under the router's lock, and the refusal tests also assert that the
 * router's values stayed as they were.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.device.DeviceManager;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Internet settings reached from the settings tab, saved to the stand-in router. */
public class RouterNetSettingsActivityTest extends StandInTestBase {
    @Before
    public void logIn() {
        DeviceManager devices = MainApplication.deviceManager;
        devices.discoverDevices();
        RouterDevice device = devices.getLocalDevices().get(0);
        devices.connectDevice(device.deviceId);
        // Sets the admin password at level 1, where 0 means success, then saves the token the
        // router connection now holds. That is why the second connectDevice must return 0, while
        // the first one's result is not checked.
        assertEquals(0, RouterSettingsApi.setPasswordWithLevel("admin-pass", 1));
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", MainApplication.getRouterComm().getToken());
        assertEquals(0, devices.connectDevice(device.deviceId));
    }

    @Test
    public void switchesFromDhcpToStatic() {
        RouterNetSettingsTypeActivity type = openTypeScreen();
        type.findViewById(R.id.btn_cloud_wan_settings_type_static).performClick();
        fillStatic(type, "198.51.100.50", "255.255.255.0", "198.51.100.1");
        type.getRightButton().performClick();
        // The save counts as finished once wan_status reports proto 1; the static section and
        // wan_type are read only after that.
        waitUntil(() -> section("wan_status").get("proto").getAsInt() == 1);
        assertEquals("198.51.100.50", section("static").get("ipaddr").getAsString());
        assertEquals("198.51.100.1", section("static").get("gateway").getAsString());
        assertEquals(1, section("wan").get("wan_type").getAsInt());
    }

    @Test
    public void switchesFromDhcpToPppoeAndDials() {
        RouterNetSettingsTypeActivity type = openTypeScreen();
        type.findViewById(R.id.btn_cloud_wan_settings_type_pppoe).performClick();
        input(type, R.id.cet_ppoe_account, "user@isp.example");
        input(type, R.id.cet_ppoe_pwd, "isp-pass-1");
        type.getRightButton().performClick();
        // PPPoE counts as dialled only when wan_status shows link_status 1 and proto 2 together.
        waitUntil(() -> section("wan_status").get("link_status").getAsInt() == 1 && section("wan_status").get("proto").getAsInt() == 2);
        assertEquals(0, section("wan").get("wan_type").getAsInt());
        assertEquals("user@isp.example", section("pppoe").get("username").getAsString());
        assertEquals("isp-pass-1", section("pppoe").get("password").getAsString());
    }

    @Test
    public void lteInfoShowsTheModemValues() {
        // The state is changed under the same lock that section() takes, so this edit cannot
        // interleave with the other reads of the state.
        synchronized (router.router()) {
            // Setting wan_status proto to 3 is what makes the Internet screen show the LTE info
            // row that the test then waits for.
            router.state().getAsJsonObject("network").getAsJsonObject("wan_status").addProperty("proto", 3);
        }
        RouterNetSettingsActivity net = openNetScreen();
        waitUntil(() -> net.findViewById(R.id.dtiv_cloud_wan_settings_lte_net_info) != null);
        net.findViewById(R.id.dtiv_cloud_wan_settings_lte_net_info).performClick();
        // Robolectric only records started activities, so the test builds the info screen itself
        // from the recorded intent.
        RouterNetSettingsMonetInfoActivity info = Robolectric.buildActivity(RouterNetSettingsMonetInfoActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(info, R.id.monet_imei_tv).length() > 0);
        assertEquals("China Unicom", text(info, R.id.monet_isp_tv));
        assertEquals("SIM card ready", text(info, R.id.monet_sim_status_tv));
        assertEquals("4G", text(info, R.id.monet_network_status_tv));
        assertEquals("75%", text(info, R.id.monet_signal_info_tv));
        assertEquals("SM-LTE4", text(info, R.id.monet_product_tv));
        assertEquals("356938035643809", text(info, R.id.monet_imei_tv));
    }

    @Test
    public void refusesAnInvalidStaticAddressAndAGatewayOutsideTheSubnet() {
        RouterNetSettingsTypeActivity type = openTypeScreen();
        type.findViewById(R.id.btn_cloud_wan_settings_type_static).performClick();
        fillStatic(type, "198.51.100", "255.255.255.0", "198.51.100.1");
        type.getRightButton().performClick();
        // "198.51.100" has only three parts, so this save is refused with the generic
        // fields-have-errors toast.
        waitUntil(() -> type.getString(R.string.edit_error_fields_have_error).equals(latestToast()));

        fillStatic(type, "198.51.100.50", "255.255.255.0", "203.0.113.1");
        type.getRightButton().performClick();
        String refused = CommonUtils.getErrorMessage(-40209);
        waitUntil(() -> refused.equals(latestToast()));
        assertEquals(2, section("wan").get("wan_type").getAsInt());
        assertEquals("0.0.0.0", section("static").get("gateway").getAsString());
    }

    @Test
    public void refusesAnEmptyPppoeAccount() {
        RouterNetSettingsTypeActivity type = openTypeScreen();
        type.findViewById(R.id.btn_cloud_wan_settings_type_pppoe).performClick();
        input(type, R.id.cet_ppoe_account, "");
        input(type, R.id.cet_ppoe_pwd, "isp-pass-1");
        type.getRightButton().performClick();
        waitUntil(() -> type.getString(R.string.edit_error_fields_have_error).equals(latestToast()));
        // wan_type still reads 2, so the empty account stopped the save.
        assertEquals(2, section("wan").get("wan_type").getAsInt());
    }

    @Test
    public void refusesAnMtuOutOfRange() {
        RouterNetSettingsActivity net = openNetScreen();
        net.findViewById(R.id.tiv_cloud_wan_settings_dhcp_option).performClick();
        RouterNetSettingsDhcpActivity dhcp = Robolectric.buildActivity(RouterNetSettingsDhcpActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();
        input(dhcp, R.id.et_cloud_wan_settings_dhcp_mtu, "9000");
        dhcp.getRightButton().performClick();
        waitUntil(() -> dhcp.getString(R.string.edit_error_fields_have_error).equals(latestToast()));
        // 9000 is refused, so the router's DHCP MTU stays 1500; the 1400 that follows is accepted
        // and saved.
        assertEquals(1500, section("dhcp").get("mtu").getAsInt());

        input(dhcp, R.id.et_cloud_wan_settings_dhcp_mtu, "1400");
        dhcp.getRightButton().performClick();
        waitUntil(() -> section("dhcp").get("mtu").getAsInt() == 1400);
    }

    private RouterNetSettingsActivity openNetScreen() {
        TPRouterSettingsActivity settings = Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
        settings.findViewById(R.id.tiv_advanced_settings_net_setting).performClick();
        RouterNetSettingsActivity net = Robolectric.buildActivity(RouterNetSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The type layout gets its children once the screen has loaded the router's WAN settings,
        // so callers can tap its items right away.
        waitUntil(() -> ((ViewGroup) net.findViewById(R.id.layout_cloud_wan_settings_type)).getChildCount() > 0);
        return net;
    }

    /** The connection-type list, once it shows the router's static settings. */
    private RouterNetSettingsTypeActivity openTypeScreen() {
        RouterNetSettingsActivity net = openNetScreen();
        net.findViewById(R.id.dtiv_cloud_wan_settings_type).performClick();
        RouterNetSettingsTypeActivity type = Robolectric.buildActivity(RouterNetSettingsTypeActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();
        waitUntil(() -> "255.255.255.0".equals(((TPCommonEditTextCombine) type.findViewById(R.id.cet_static_mask)).getText()));
        return type;
    }

    private static void fillStatic(Activity screen, String ip, String mask, String gateway) {
        input(screen, R.id.cet_static_ip, ip);
        input(screen, R.id.cet_static_mask, mask);
        input(screen, R.id.cet_static_gate, gateway);
        input(screen, R.id.cet_static_dns_first, "198.51.100.53");
    }

    /**
     * Writes into the combined field's inner edit text, replacing whatever it held.
     */
    private static void input(Activity screen, int id, String text) {
        ((TPCommonEditTextCombine) screen.findViewById(id)).getClearEditText().setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. Otherwise it reads the message from the
        // toast's own view, through its tv_toast_msg child.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /** A section of the stand-in router's protocol module, or its network wan_status. */
    private JsonObject section(String name) {
        synchronized (router.router()) {
            // wan_status sits under the network module and every other section name under
            // protocol. The deep copy lets the caller read the section after the lock is released.
            String module = name.equals("wan_status") ? "network" : "protocol";
            return router.state().getAsJsonObject(module).getAsJsonObject(name).deepCopy();
        }
    }
}
