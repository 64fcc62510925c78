package com.jaltatia.cloudrouter.activity.devicemanage;

import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalSiteLimitActivityTest.forPhone;
import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.logIn;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J11: a client's bandwidth limits, in KB/s, 0 for no limit. */
public class TerminalBandwidthActivityTest extends StandInTestBase {

    @Test
    public void setsTheUploadLimitAndKeepsNoDownloadLimit() {
        logIn(router);
        TerminalBandwidthActivity limits = Robolectric.buildActivity(TerminalBandwidthActivity.class,
                forPhone(TerminalBandwidthActivity.class)).setup().get();
        String notLimit = limits.getString(R.string.host_settings_not_limit);
        assertEquals(notLimit, limits.upLimitInput.getEditText());
        assertEquals(notLimit, limits.downLimitInput.getEditText());
        limits.upLimitInput.getEditTextWidget().requestFocus();
        assertEquals("", limits.upLimitInput.getEditText());
        limits.upLimitInput.setEditText("2048");
        limits.getRightButton().performClick();
        waitUntil(limits::isFinishing);
        synchronized (router.router()) {
            JsonObject phone = router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(0).getAsJsonObject();
            assertEquals(2048, phone.get("up_limit").getAsInt());
            assertEquals(0, phone.get("down_limit").getAsInt());
        }
    }
}
