/*
 * Drives the router settings tab end to end against the router the base class hosts. Each test
 * signs in with logIn, opens the tab with openSettingsTab, taps an item through tapOnScreen and
 * lets queued background work finish before it checks the router's state or the activity that was
 * started. In this file, router state is read and written only inside blocks synchronized on
 * router.router().
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.drainPool;
import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.logIn;
import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.openSettingsTab;
import static com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.PermissionRuleActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings tab's wireless item offers to switch the router's Wi-Fi back on; its account item signs in;
 * its permission item opens the permission page.
 */
public class TPRouterSettingsActivityTest extends StandInTestBase {
    @Test
    public void turnsWifiBackOnWhenRouterHasItOff() {
        // Held outside the lock so that the final check reads this same JSON object from the
        // router's state after the app has changed it.
        JsonObject wifiSwitch;
        synchronized (router.router()) {
            wifiSwitch = router.state().getAsJsonObject("wireless").getAsJsonObject("wifi_switch");
            // switched off at the router
            wifiSwitch.addProperty("enable", "off");
        }
        // Sign-in comes before the tab opens, so the tab starts with a session to the router.
        logIn(router);
        TPRouterSettingsActivity settings = openSettingsTab();
        tapOnScreen(settings, R.id.tiv_advanced_settings_wireless_setting);
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // Waits for the request that turns the Wi-Fi back on to finish, so the router's state has
        // changed before the assertion.
        drainPool();

        // Takes the lock again because the router may still touch its state while the test reads
        // it.
        synchronized (router.router()) {
            assertEquals("on", wifiSwitch.get("enable").getAsString());
        }
        // Once the switch is back on, the tab moves on to the router host settings page.
        assertEquals(RouterHostSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountItemTappedOnScreenStartsSignIn() {
        logIn(router);
        TPRouterSettingsActivity settings = openSettingsTab();
        // The tap goes through the screen, so the item has to be laid out and visible.
        tapOnScreen(settings, R.id.setting_account_layout);
        drainPool();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), started.getComponent().getClassName());

        // The login screen is built from the exact intent the tab started, so any extras the tab
        // put on it reach the login screen.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, started).setup().get();
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_login_id_autotv)).getClearEditText().setText("user@example.com");
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_login_pwd_et)).getClearEditText().setText("cloud-pass-1");
        // Signing in runs in the background, and the login screen finishes itself only after it
        // succeeds.
        login.findViewById(R.id.account_login_login_tv).performClick();
        waitUntil(login::isFinishing);
        // A stored access token shows that the sign-in reached the cloud and kept its result.
        assertNotNull(PreferenceHelper.getCloudAccessToken());
    }

    @Test
    public void permissionItemOpensThePermissionPage() throws Exception {
        logIn(router);
        TPRouterSettingsActivity settings = openSettingsTab();
        tapOnScreen(settings, R.id.dtiv_advanced_settings_permission_setting);
        // follow picks up the activity the tap started and returns it as a PermissionRuleActivity.
        PermissionRuleActivity page = SettingsTabTestBase.follow(settings, PermissionRuleActivity.class);
        // The URL that the page's WebView was last asked to load.
        String url = shadowOf((WebView) page.findViewById(R.id.wb_cloud_registration_protocol)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream asset = page.getApplication().getAssets().open(url.substring(prefix.length()))) {
            // read returns -1 at end of stream, so a value of 0 or more means the asset holds at
            // least one byte.
            assertTrue(asset.read() >= 0);
        }
        page.finish();
    }
}
