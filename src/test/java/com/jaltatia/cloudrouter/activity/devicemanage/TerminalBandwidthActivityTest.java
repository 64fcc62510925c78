/*
 * Opens the info screen of the first host, follows its bandwidth-limit button to the limits screen
 * and sets only the upload limit. Both inputs start with the not-limited text. Focusing the upload
 * input clears it. Saving writes 2048 up and 0 down into the first host entry of the router state.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalSiteLimitActivityTest.forPhone;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A client's bandwidth limits, in KB/s, 0 for no limit, from the client's info screen. */
public class TerminalBandwidthActivityTest extends StandInTestBase {

    @Test
    public void setsTheUploadLimitAndKeepsNoDownloadLimit() {
        logIn(router);
        TerminalInfoActivity info = Robolectric.buildActivity(TerminalInfoActivity.class,
                forPhone(TerminalInfoActivity.class)).setup().get();
        assertEquals("Phone", info.getTitleView().getText().toString());
        info.findViewById(R.id.btn_host_info_bandwidth_limit).performClick();
        TerminalBandwidthActivity limits = Robolectric.buildActivity(TerminalBandwidthActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        String notLimit = limits.getString(R.string.host_settings_not_limit);
        // Each field starts with the not-limited text rather than a number.
        assertEquals(notLimit, limits.upLimitInput.getEditText());
        assertEquals(notLimit, limits.downLimitInput.getEditText());
        // Focusing the field clears that text to "", so the typed value is not appended to it.
        limits.upLimitInput.getEditTextWidget().requestFocus();
        assertEquals("", limits.upLimitInput.getEditText());
        limits.upLimitInput.setEditText("2048");
        limits.getRightButton().performClick();
        // The screen finishing is the signal that the save completed before the router state is
        // read.
        waitUntil(limits::isFinishing);
        synchronized (router.router()) {
            JsonObject phone = router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(0).getAsJsonObject();
            assertEquals(2048, phone.get("up_limit").getAsInt());
            // The untouched download field, still showing the not-limited text, is saved as 0.
            assertEquals(0, phone.get("down_limit").getAsInt());
        }
    }
}
