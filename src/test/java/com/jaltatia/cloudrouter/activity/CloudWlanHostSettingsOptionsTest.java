/*
 * Checks that a channel picked on the 2.4 GHz options screen ends up on the router. After login it
 * fetches the module spec into MainApplication and reads the router's wlan_host_2g settings into a
 * WirelessHostEntity. It opens the options screen with that entity and band type 0, picks channel
 * 6 in the channel picker, hands the picker's result back by hand, and saves.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.WirelessHostEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older 2.4 GHz options: a channel picked from the router's list is saved to the router. */
public class CloudWlanHostSettingsOptionsTest extends RouterAdminTestBase {
    @Test
    public void pickedChannelIsSaved() {
        loginRouter();
        // the older login keeps the router's module spec, which lists the channels
        FirmwareApi.getModuleSpec(null, false, null, new AbstractApiCallback<ModuleSpecEntity>() {
            @Override
            protected void onResponse(ApiResponse<ModuleSpecEntity> response) {
                MainApplication.setModuleSpec(response.result);
            }
        });
        // The channel list comes from the module spec, so the options screen opens only after the
        // fetch has stored it.
        runUntil(() -> MainApplication.getModuleSpec() != null);
        WirelessHostEntity host;
        synchronized (router.router()) {
            // Gson maps the router's JSON for the 2.4 GHz band onto the entity that the options
            // screen expects in its wifi extra.
            host = new Gson().fromJson(router.state().getAsJsonObject("wireless").get("wlan_host_2g"), WirelessHostEntity.class);
        }
        // as the Wi-Fi screen opens the band's options
        Intent open = new Intent(MainApplication.getAppContext(), CloudWlanHostSettingsOptions.class)
                .putExtra("wifitype", 0).putExtra("wifi", host);
        CloudWlanHostSettingsOptions options = Robolectric.buildActivity(CloudWlanHostSettingsOptions.class, open).setup().get();
        options.findViewById(R.id.dtiv_wlan_settings_options_channel).performClick();
        CloudWlanHostSettingsOptionsItem channels = follow(options, CloudWlanHostSettingsOptionsItem.class);
        RadioGroup group = channels.findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
        // Channel buttons are found by tag. The tag "6" must be among the listed channels, or
        // findViewWithTag returns null and getId throws.
        group.check(group.findViewWithTag("6").getId());
        // The picker's result code and intent go back by hand, in the same way a finished child
        // would return them.
        options.onActivityResult(0, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        options.getRightButton().performClick();
        // Saving goes through the router, so the test waits for the screen to finish before it
        // checks RESULT_OK and the stored channel.
        runUntil(options::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        synchronized (router.router()) {
            assertEquals(6, router.state().getAsJsonObject("wireless").getAsJsonObject("wlan_host_2g").get("channel").getAsInt());
        }
    }
}
