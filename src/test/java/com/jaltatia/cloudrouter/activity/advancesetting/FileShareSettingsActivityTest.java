/*
 * Opens the file sharing screen from the settings tab and waits for its settings to show. One test
 * turns on internet access and sets an account, and checks the FTP and NAS entries in the router.
 * The other test checks that an empty password and one with a space are each refused with their
 * own toast, and that the NAS stays anonymous.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** FTP access from the internet and the NAS account, set from the settings tab. */
public class FileShareSettingsActivityTest extends SettingsTabTestBase {
    /**
     * The settings area shows only after the screen has loaded the router's storage and sharing
     * state.
     */
    private FileShareSettingsActivity open() {
        FileShareSettingsActivity screen = openFromSettings(R.id.tiv_advanced_settings_file_share_setting, FileShareSettingsActivity.class);
        waitUntil(() -> screen.findViewById(R.id.filess_settings).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void setsInternetAccessAndAccount() {
        FileShareSettingsActivity screen = open();
        // the disk of the router's mount table
        assertEquals(1, ((ListView) screen.findViewById(R.id.filess_storage_device_show)).getAdapter().getCount());
        // Each tap toggles a switch: the first opens internet access, the second turns on the
        // account.
        tap(screen.findViewById(R.id.slid_btn_filess_wan_access_open_close));
        tap(screen.findViewById(R.id.slid_btn_filess_open_close));
        type(screen, R.id.et_cloud_filess_settings_account, "alice");
        type(screen, R.id.et_cloud_filess_settings_account_pwd, "secret12");
        screen.getRightButton().performClick();
        // Saving is asynchronous, so the test waits until the router has internet access set.
        waitUntil(() -> router("ftp", "ftpd").get("wan_access").getAsInt() == 1);
        JsonObject account = router("nas", "security_1");
        // Setting an account turns anonymous access off.
        assertEquals(0, account.get("anonymous").getAsInt());
        assertEquals("alice", account.get("username").getAsString());
        assertEquals("secret12", account.get("password").getAsString());
    }

    @Test
    public void refusesEmptyAndNonAlphanumericPasswords() {
        FileShareSettingsActivity screen = open();
        tap(screen.findViewById(R.id.slid_btn_filess_open_close));
        type(screen, R.id.et_cloud_filess_settings_account, "alice");
        // Each password is paired by index with the error message it must bring up.
        String[] passwords = {"", "secret 12"};
        int[] errors = {R.string.filess_empty_account_password, R.string.filess_error_account_password};
        for (int i = 0; i < passwords.length; i++) {
            type(screen, R.id.et_cloud_filess_settings_account_pwd, passwords[i]);
            screen.getRightButton().performClick();
            // Runs the main looper so the toast for this attempt is the latest one.
            shadowOf(Looper.getMainLooper()).idle();
            Toast toast = ShadowToast.getLatestToast();
            assertEquals(screen.getString(errors[i]), ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString());
        }
        // After both refusals nothing was saved, and the NAS is still anonymous.
        assertEquals(1, router("nas", "security_1").get("anonymous").getAsInt());
    }
}
