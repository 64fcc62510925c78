/*
 * Signs in to the cloud from the device list's title button and checks what sign-in stores: the
 * access token, the e-mail and the remote device list. signedInDeviceList is public and static,
 * and AccountManageActivityTest reuses it to reach a signed-in device list.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.PullRefreshView;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Signing in to the cloud account from the device list. */
public class AccountLoginActivityTest extends StandInTestBase {

    private static AccountLoginActivity openFromDeviceList() {
        // The protocol flag is set before the list is built. The title button is tapped only after
        // the list's requesting flag clears.
        PreferenceHelper.setAgreeUserProtocol(true);
        LocalDeviceActivity list = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        waitUntil(() -> !list.requesting);
        list.getRightButton().performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Fails here with the class name if the title button started some other screen.
        assertEquals(AccountLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AccountLoginActivity.class, intent).setup().get();
    }

    private static void signIn(AccountLoginActivity login, String id, String password) {
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_login_id_autotv)).getClearEditText().setText(id);
        ((TPCommonEditTextCombine) login.findViewById(R.id.account_login_pwd_et)).getClearEditText().setText(password);
        login.findViewById(R.id.account_login_login_tv).performClick();
    }

    /** Signs in as the stand-in cloud's account and returns the device list that login opens. */
    public static LocalDeviceActivity signedInDeviceList() {
        AccountLoginActivity login = openFromDeviceList();
        signIn(login, "user@example.com", "cloud-pass-1");
        // Login finishes after the cloud accepts the password and starts a new device list. That
        // list is built from the started Intent and polled until both its request and its
        // pull-to-refresh end, so the remote devices are loaded.
        waitUntil(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(LocalDeviceActivity.class.getName(), intent.getComponent().getClassName());
        LocalDeviceActivity list = Robolectric.buildActivity(LocalDeviceActivity.class, intent).setup().get();
        PullRefreshView refresh = list.findViewById(R.id.tabhost_refresh_device);
        waitUntil(() -> !list.requesting && !refresh.isRefreshing());
        return list;
    }

    @Test
    public void signInStoresTokenAndListsBoundDevices() {
        LocalDeviceActivity list = signedInDeviceList();
        assertNotNull(PreferenceHelper.getCloudAccessToken());
        assertEquals("user@example.com", PreferenceHelper.getUserEmail());
        // One row in the list and one remote device aliased Home, the device the cloud account
        // holds.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.router_select_list)).getAdapter().getItemCount());
        assertEquals(1, MainApplication.deviceManager.getRemoteDevices().size());
        assertEquals("Home", MainApplication.deviceManager.getRemoteDevices().get(0).alias);
    }

    @Test
    public void wrongPasswordIsRefused() {
        AccountLoginActivity login = openFromDeviceList();
        signIn(login, "user@example.com", "wrong-pass");
        // Polled because the refusal arrives after a background request. The toast text comes from
        // the app's own toast layout, and no token may be stored.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.account_login_pwd_error),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString());
        assertNull(PreferenceHelper.getCloudAccessToken());
    }
}
