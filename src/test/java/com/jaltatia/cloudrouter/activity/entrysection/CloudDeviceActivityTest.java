/*
 * Drives the cloud login screen with an account and password, takes the intent that screen starts
 * and builds the cloud device list from it. The router bound to the account is also reachable on
 * the LAN, yet the list must show it in a single row whose status reads Online.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older cloud login and its device list: a bound router found on the LAN is listed once. */
public class CloudDeviceActivityTest extends StandInTestBase {

    @Test
    public void loginListsTheBoundRouterOnceThoughItIsAlsoFoundOnTheLan() {
        LoginCloudActivity login = Robolectric.buildActivity(LoginCloudActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_cloud_account)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.et_login_cloud_account_password)).setText("cloud-pass-1");
        login.findViewById(R.id.btn_login_cloud_account_confirm).performClick();
        // A one-slot array lets the lambda keep the started intent, because a lambda can capture
        // only effectively final locals; getNextStartedActivity consumes the intent, so it must be
        // stored at the moment it is found.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        CloudDeviceActivity devices = Robolectric.buildActivity(CloudDeviceActivity.class, next[0]).setup().get();
        ListView list = devices.findViewById(R.id.lv_device_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Online", ((TextView) row.findViewById(R.id.tv_cloud_device_status)).getText().toString());
    }
}
