/*
 * Exercises account management reached from a signed-in device list. It covers changing the cloud
 * password in two steps on one screen and refusing a wrong old password. It also covers signing
 * out through a confirm dialog and deleting the account through a web page whose script calls back
 * into the app. Results are checked in the cloud service's stored password, in the saved access
 * token and in the broadcast that stops the push service.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The signed-in account is managed from the device list: password change, sign-out, deletion. */
public class AccountManageActivityTest extends StandInTestBase {

    /** Signs in on the login screen, then opens account management from the device list's title button. */
    private AccountManageActivity signInAndOpenManage() {
        // Reuses the login test's helper, which waits until the signed-in device list has loaded.
        LocalDeviceActivity list = AccountLoginActivityTest.signedInDeviceList();
        list.getRightButton().performClick();
        return Robolectric.buildActivity(AccountManageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Types the old password and taps the long button, which also submits the new password on the
     * next step. The step label shows which step the screen is on.
     */
    private static AccountModifyActivity openModify(AccountManageActivity manage, String oldPassword) {
        manage.findViewById(R.id.account_mine_pwd_layout).performClick();
        AccountModifyActivity modify = Robolectric.buildActivity(AccountModifyActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        ((TPCommonEditTextCombine) modify.findViewById(R.id.account_modify_pwd_et)).getClearEditText().setText(oldPassword);
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        return modify;
    }

    private String cloudPassword() {
        // The stored password is read under the service's lock.
        synchronized (cloud.service()) {
            return cloud.service().state().getAsJsonArray("accounts").get(0).getAsJsonObject().get("cloudPassword").getAsString();
        }
    }

    @Test
    public void changePasswordSignsInWithTheNewOne() {
        // After openModify's old password is accepted, the same field and button take the new one.
        // The screen finishes once the cloud holds it, and a token is still saved afterwards.
        AccountModifyActivity modify = openModify(signInAndOpenManage(), "cloud-pass-1");
        ((TPCommonEditTextCombine) modify.findViewById(R.id.account_modify_pwd_et)).getClearEditText().setText("cloud-pass-2");
        modify.findViewById(R.id.account_modify_long_btn).performClick();
        waitUntil(modify::isFinishing);
        assertEquals("cloud-pass-2", cloudPassword());
        assertNotNull(PreferenceHelper.getCloudAccessToken());
    }

    @Test
    public void oldPasswordThatDoesNotMatchIsRefused() {
        // A wrong old password toasts the error and keeps the step label asking for the old
        // password. The cloud password stays unchanged.
        AccountModifyActivity modify = openModify(signInAndOpenManage(), "cloud-pass-x");
        assertEquals(modify.getString(R.string.account_modify_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(modify.getString(R.string.account_input_old_pwd),
                ((android.widget.TextView) modify.findViewById(R.id.account_modify_step_tv)).getText().toString());
        assertEquals("cloud-pass-1", cloudPassword());
    }

    @Test
    public void signOutClearsTokenAndStopsPush() {
        AccountManageActivity manage = signInAndOpenManage();
        // Sign-out asks in a WarningDialog whose right button confirms. The token clears
        // asynchronously, so it is polled.
        manage.findViewById(R.id.account_mine_logout_layout).performClick();
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        dialog.getRightButton().performClick();
        waitUntil(() -> PreferenceHelper.getCloudAccessToken() == null);
        assertStoppedPush();
    }

    @Test
    public void deleteAccountPageSignsOutThroughTheBridge() throws Exception {
        AccountManageActivity manage = signInAndOpenManage();
        manage.findViewById(R.id.account_mine_logoff_layout).performClick();
        AccountLogoffActivity logoff = Robolectric.buildActivity(AccountLogoffActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        WebView page = logoff.findViewById(R.id.wb_cloud_registration_protocol);
        String url = shadowOf(page).getLastLoadedUrl();
        // The logoff screen loads this page into its web view.
        assertEquals("https://service.vendor.example/accountoff/introduce", url);
        String html;
        // Fetches the same page text the web view loaded.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the page's button calls the bridge as its script names it: android.method('argument')
        Matcher call = Pattern.compile("android\\.(\\w+)\\('([^']*)'\\)").matcher(html);
        // Group 1 is the bridge method's name and group 2 its quoted argument. The method is
        // looked up by reflection with one String parameter and invoked on the object registered
        // as "android", as the page's button would.
        assertTrue(call.find());
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        bridge.getClass().getMethod(call.group(1), String.class).invoke(bridge, call.group(2));
        assertNull(PreferenceHelper.getCloudAccessToken());
        assertStoppedPush();
        // the app restarts to the device list
        Intent restart = shadowOf(logoff).getNextStartedActivity();
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        InitAppActivity init = Robolectric.buildActivity(InitAppActivity.class, restart).setup().get();
        // The restarted init screen must go on to the device list.
        assertEquals(LocalDeviceActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Passes if any broadcast the app sent during the test had the stop-service action. The order
     * and count of broadcasts are not checked.
     */
    private static void assertStoppedPush() {
        boolean stopped = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stopped |= "com.jaltatia.cloudapp.stopservice".equals(i.getAction());
        }
        assertTrue(stopped);
    }
}
