/*
 * Logs in, fetches the module spec into MainApplication and opens the Wi-Fi settings screen. It
 * waits for the 2.4 GHz section to appear and checks that its SSID field shows the router's
 * wlan_host_2g name. It then saves a new name and waits until the router's state holds it.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.api.AbstractApiCallback;
import com.jaltatia.cloudrouter.api.ApiResponse;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older Wi-Fi screen shows the router's host Wi-Fi and saves an edited network name. */
public class CloudWlanHostSettingsTest extends RouterAdminTestBase {
    @Test
    public void editedNameIsSaved() {
        loginRouter();
        // the older login keeps the router's module spec, which names the bands
        FirmwareApi.getModuleSpec(null, false, null, new AbstractApiCallback<ModuleSpecEntity>() {
            @Override
            protected void onResponse(ApiResponse<ModuleSpecEntity> response) {
                MainApplication.setModuleSpec(response.result);
            }
        });
        // The screen takes its bands from the module spec, so it opens only after the fetch has
        // stored the spec.
        runUntil(() -> MainApplication.getModuleSpec() != null);
        CloudWlanHostSettings wlan = Robolectric.buildActivity(CloudWlanHostSettings.class).setup().get();
        // The 2.4 GHz section turns visible once the screen has the router's wireless settings, so
        // the SSID field is read only after that.
        runUntil(() -> wlan.layout2g4.getVisibility() == View.VISIBLE);
        String shown;
        synchronized (router.router()) {
            shown = router.state().getAsJsonObject("wireless").getAsJsonObject("wlan_host_2g").get("ssid").getAsString();
        }
        EditText ssid = wlan.layout2g4.findViewById(R.id.et_cloud_wlan_settings_ssid);
        assertEquals(shown, ssid.getText().toString());

        ssid.setText("Upstairs");
        // Saving is asynchronous, so the router's state is polled under its lock until the new
        // SSID appears.
        wlan.getRightButton().performClick();
        runUntil(() -> {
            synchronized (router.router()) {
                return "Upstairs".equals(router.state().getAsJsonObject("wireless").getAsJsonObject("wlan_host_2g")
                        .get("ssid").getAsString());
            }
        });
    }
}
