/*
 * Walks through the start screens one at a time: welcome, cloud account login, router selection,
 * the router's admin login and the tab host's device menu. Each test builds one activity and acts
 * on it. It then uses nextStarted to wait for the activity that screen starts. It also checks the
 * preferences the screen wrote: a cloud or router access token, or the router IP, 127.0.0.2.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.entrysection.SelectBindActivity;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.ClearEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The older start: welcome, cloud login, router selection and the router's admin login. */
public class FlatStartChainTest extends StandInTestBase {

    /**
     * Waits until the activity has started another one, then takes that intent off Robolectric's
     * queue, so a later call sees the next start.
     */
    private static Intent nextStarted(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void welcomeOpensTheCloudLoginWithoutAStoredAccount() {
        WelcomeTPLINKActivity welcome = Robolectric.buildActivity(WelcomeTPLINKActivity.class).setup().get();
        // With no account stored, the welcome screen goes straight to the cloud login.
        assertEquals(LoginCloudAccountActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void cloudLoginListsTheRoutersOnTheLan() {
        LoginCloudAccountActivity login = Robolectric.buildActivity(LoginCloudAccountActivity.class).setup().get();
        ((ClearEditText) login.findViewById(R.id.et_login_cloud_account)).setText("user@example.com");
        ((ClearEditText) login.findViewById(R.id.et_login_cloud_account_password)).setText("cloud-pass-1");
        login.findViewById(R.id.btn_login_cloud_account_confirm).performClick();

        Intent next = nextStarted(login);
        assertEquals(CloudBindDeviceListViewActivity.class.getName(), next.getComponent().getClassName());
        // The login passes the routers found on the LAN to the bind list in the "router" extra.
        // The first router is the one at 127.0.0.2.
        ArrayList<RouterDiscoverDatagram> routers = next.getParcelableArrayListExtra("router");
        assertEquals("127.0.0.2", routers.get(0).ip);
        assertNotNull(PreferenceHelper.getCloudAccessToken());
    }

    @Test
    public void aRouterWithoutPasswordIsPickedForItsPasswordSetup() {
        RouterSelectActivity select = Robolectric.buildActivity(RouterSelectActivity.class).setup().get();
        ListView list = select.findViewById(R.id.router_select_list);
        // Both the adapter count and the row views are awaited, because performItemClick needs the
        // first row's view.
        waitUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals(SettingAdminPasswordActivity.class.getName(), nextStarted(select).getComponent().getClassName());
        // Picking the router stores its IP. Because the router has no admin password yet, the
        // password setup screen opens.
        assertEquals("127.0.0.2", PreferenceHelper.getRouterIp(""));
    }

    @Test
    public void adminLoginWithThePasswordGoesOnToBinding() {
        synchronized (router.router()) {
            // The router is given the same password that is typed below, so the admin login
            // succeeds.
            router.router().device().addProperty("password", "admin-pass-1");
        }
        PreferenceHelper.setRouterIp("127.0.0.2");
        LoginRouterAdminAccountActivity login = Robolectric.buildActivity(LoginRouterAdminAccountActivity.class).setup().get();
        ((ClearEditText) login.findViewById(R.id.router_admin_passwd_edt)).setText("admin-pass-1");
        login.findViewById(R.id.router_admin_confirm).performClick();

        assertEquals(SelectBindActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A successful admin login stores the router access token.
        assertNotNull(PreferenceHelper.getRouterAccessToken());
    }

    @Test
    public void theTabsMenuListsTheRouterInUse() {
        PreferenceHelper.setRouterIp("127.0.0.2");
        PreferenceHelper.setRouterMac("00-0A-EB-13-7B-00");
        PreferenceHelper.setRouterModel("Archer");
        PreferenceHelper.saveAccessToken("com_jaltatia_preference_router", "stok");
        // The tab host reads its starting tab from launch_type. Router IP, MAC, model and token
        // are stored first so that its device menu has a router to list.
        Intent intent = new Intent().putExtra("launch_type", "\u72b6\u6001");
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, intent).setup().get();

        ListView menu = tabs.findViewById(R.id.tabhost_select_device_list);
        assertEquals("00-0A-EB-13-7B-00", ((RouterDiscoverDatagram) menu.getAdapter().getItem(0)).mac);
        tabs.findViewById(R.id.tabhost_exit).performClick();
        assertEquals(WelcomeTPLINKActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());
        // Exit clears the router access token and returns to the welcome screen.
        assertEquals(null, PreferenceHelper.getRouterAccessToken());
    }
}
