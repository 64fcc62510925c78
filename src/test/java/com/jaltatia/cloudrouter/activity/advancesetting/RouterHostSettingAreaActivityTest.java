/*
 * Changes the wireless region through the region list screen, reusing the wireless settings
 * helpers for login, opening and draining the background pool. The region item starts at the
 * default Region A. The list's second row, Region B, is picked and saved, and the router's
 * wlan_region then holds 1.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.drainPool;
import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.openWirelessSettings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The wireless region, picked from the router's region list. */
public class RouterHostSettingAreaActivityTest extends StandInTestBase {
    @Test
    public void changesRegion() {
        RouterHostSettingsActivity host = openWirelessSettings(router);
        DoubleTextImageViewItem regionItem = host.findViewById(R.id.tiv_wlan_host_info_country);
        assertEquals("Region A (default)", regionItem.getRightTextView().getText().toString());
        regionItem.performClick();
        // The area screen is built from the intent the wireless screen started, so it receives the
        // extras that the wireless screen put on it.
        RouterHostSettingAreaActivity area = Robolectric.buildActivity(RouterHostSettingAreaActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = area.findViewById(R.id.setting_host_area_rv);
        RadioButton regionB = (RadioButton) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Region B", regionB.getText().toString());
        regionB.performClick();
        area.getRightButton().performClick();
        // The save runs on the single-thread pool, so the pool is drained before the router state
        // is read.
        drainPool();

        synchronized (router.router()) {
            assertEquals(1, router.state().getAsJsonObject("wireless").getAsJsonObject("wlan_region").get("region").getAsInt());
        }
    }
}
