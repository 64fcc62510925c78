/*
 * Sends ACTION_BOOT_COMPLETED and follows what it starts. After the main looper is idled so that
 * the receiver runs, the first started service must be the push service and the second the MAC
 * update service. The test runs that service by hand with the captured intent and polls until it
 * records an update time. It then opens a plugin page whose JS bridge object resolves a MAC prefix
 * to a vendor name from the fetched lists.
 */
package com.jaltatia.cloudrouter.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.applicationmanage.PluginWebViewActivity;
import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.service.MacUpdateService;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** At boot the app fetches the MAC vendor lists, and plugin pages name clients by them. */
public class BootUpBroadcastReceiverTest extends StandInTestBase {
    @Test
    public void bootFetchesVendorListsThatNameClients() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so nothing has received it until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CloudMsgPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(MacUpdateService.class.getName(), update.getComponent().getClassName());
        // Robolectric only records startService calls, so the service is created and given the
        // captured intent here for its work to run.
        Robolectric.buildService(MacUpdateService.class, update).create().startCommand(0, 1);
        waitUntil(() -> PreferenceHelper.getMacUpdateTime() > 0);

        Robolectric.buildActivity(PluginWebViewActivity.class,
                new Intent(app, PluginWebViewActivity.class).putExtra(PluginWebViewActivity.PLUGIN_ID, "speedtest")).setup();
        assertEquals("StandIn", PluginWebViewActivity.getJsObj().getBrandMac("02-66-77"));
    }
}
