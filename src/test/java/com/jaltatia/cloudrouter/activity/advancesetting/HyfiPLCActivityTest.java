/*
 * Drives the powerline naming screen on a router whose module_spec lacks the hyfi entry. It checks
 * that a new name reaches the router and that a name that is too short is refused. Both tests
 * start through open(), which edits the router state before the settings tab is built and then
 * follows the tab's powerline item to HyfiPLCActivity.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The powerline extenders' name, on a router of the first hyfi generation (hyfi module, no hyfi capability). */
public class HyfiPLCActivityTest extends SettingsTabTestBase {
    private HyfiPLCActivity open() {
        synchronized (router.router()) {
            // The router's JSON state is edited under the router's lock, as every read and write
            // of it in these tests is.
            router.state().getAsJsonObject("function").getAsJsonObject("module_spec").remove("hyfi");
        }
        HyfiPLCActivity screen = openFromSettings(R.id.tiv_advanced_settings_plc_setting, HyfiPLCActivity.class);
        // The settings layout turning visible is the sign that the screen has finished loading
        // from the router.
        waitUntil(() -> screen.findViewById(R.id.layout_cloud_plc_setting).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void renamesPlc() {
        HyfiPLCActivity screen = open();
        assertEquals("02-AA-BB-CC-DD-00", ((TextView) screen.findViewById(R.id.plc_mac_tv)).getText().toString());
        type(screen, R.id.et_layout_plc_setting_name, "Attic");
        screen.getRightButton().performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        waitUntil(() -> router("hyfi", "plc").get("name").getAsString().equals("Attic"));
    }

    @Test
    public void refusesTooShortName() {
        HyfiPLCActivity screen = open();
        type(screen, R.id.et_layout_plc_setting_name, "ab");
        // Two characters are refused at once under the field, and the save button is disabled;
        // four characters clear the error.
        assertEquals(screen.getString(R.string.edit_error_plc_name_invalid), errorUnder(screen, R.id.et_layout_plc_setting_name));
        assertFalse(screen.getRightButton().isEnabled());
        type(screen, R.id.et_layout_plc_setting_name, "abcd");
        assertNull(errorUnder(screen, R.id.et_layout_plc_setting_name));
    }
}
