/*
 * Checks where the launcher splash sends the user. launch builds InitAppActivity with an optional
 * extra_login_type, lets the main looper run for one second and then waits for the splash to start
 * its next screen, which it returns. One test walks from no stored sign-in, through a stored
 * token, to several restart types. The other stores a token that the cloud does not accept and
 * expects it to be cleared.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by the stored sign-in and by the restart type it is given. */
public class InitAppActivityTest extends StandInTestBase {

    /** Launches the splash as the launcher (or a restart) does and returns the screen it opens. */
    private static Intent launch(int loginType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class);
        // -1 means no extra at all, as when the app is started from the launcher rather than
        // restarted.
        if (loginType != -1) {
            intent.putExtra("extra_login_type", loginType);
        }
        InitAppActivity splash = Robolectric.buildActivity(InitAppActivity.class, intent).setup().get();
        // Runs main-looper work posted with a delay of up to one second, such as a splash delay,
        // before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The next screen can be started from background work, so the test polls instead of
        // checking once.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void routesByStoredSignInAndRestartType() {
        // With nothing stored, the splash opens the device list.
        assertEquals(LocalDeviceActivity.class.getName(), launch(-1).getComponent().getClassName());

        // signed in earlier: the stored token signs in again, then the device list opens
        assertEquals(0, CloudApi.loginAccount("user@example.com", "cloud-pass-1", "WirelessRouter_AndroidPhone", "uuid-1"));
        // Stores the email and the token from the fresh cloud sign-in, as an earlier session would
        // have left them.
        PreferenceHelper.setUserEmail("user@example.com");
        PreferenceHelper.setCloudAccessToken(MainApplication.getRouterComm().getToken());
        assertEquals(LocalDeviceActivity.class.getName(), launch(-1).getComponent().getClassName());
        // Signing in again with the stored token also loads the account's bound devices, here
        // exactly one.
        assertEquals(1, MainApplication.deviceManager.getRemoteDevices().size());

        // Restart type 4 opens the tab group.
        Intent tabs = launch(4);
        assertEquals(TabActivityGroup.class.getName(), tabs.getComponent().getClassName());
        // The tab group is told which tab to show through its launch_type extra.
        assertEquals("\u72b6\u6001", tabs.getStringExtra("launch_type"));
        // Restart types 6, 9 and 10 each open their own screen.
        assertEquals(LoginAdminActivity.class.getName(), launch(6).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), launch(9).getComponent().getClassName());
        assertEquals(LocalDeviceActivity.class.getName(), launch(10).getComponent().getClassName());
    }

    @Test
    public void refusedTokenIsDroppedAndAccountLoginOpens() {
        PreferenceHelper.setUserEmail("user@example.com");
        // A token the cloud did not issue, so signing in again with it is refused.
        PreferenceHelper.setCloudAccessToken("expired-token");
        assertEquals(AccountLoginActivity.class.getName(), launch(-1).getComponent().getClassName());
        // The refused token is removed, so the next launch does not try it again.
        assertNull(PreferenceHelper.getCloudAccessToken());
    }
}
