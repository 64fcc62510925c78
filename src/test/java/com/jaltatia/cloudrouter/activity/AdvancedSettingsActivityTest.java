package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older settings page shows the cloud account the router is bound to and opens the flat LAN screen. */
public class AdvancedSettingsActivityTest extends RouterAdminTestBase {
    @Test
    public void showsBoundAccountAndOpensLanSettings() {
        loginRouter();
        AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        DoubleTextImageViewItem account = settings.findViewById(R.id.dtiv_advanced_settings_account);
        // Waits until the row's tag reads "1", which this test takes as the account having been
        // loaded; String.valueOf turns a null tag into "null" rather than throwing.
        runUntil(() -> "1".equals(String.valueOf(account.getTag())));
        assertEquals("user@example.com", account.getRightTextView().getText().toString());

        settings.findViewById(R.id.tiv_advanced_settings_lan_setting).performClick();
        // getNextStartedActivity reads the recorded intent; the activity itself is not launched.
        assertEquals(CloudLanSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
