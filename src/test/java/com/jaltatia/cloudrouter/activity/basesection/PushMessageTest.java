/*
 * Checks that pushed messages turn into notifications and tab badges. A cloud push is queued in
 * the cloud service's pushMsgs before the user opens the bound router through the cloud, and
 * CloudMsgPushService is then started by hand from the intent the app asked for. A router push is
 * put into the router's system state, and RouterMsgService reads it when its scheduled alarm is
 * fired. Each test builds TabActivityGroup from the notification's saved intent to see which tab
 * it opens. The firmware test also tracks the settings tab icon, which changes drawable while the
 * badge is lit and changes back once a check finds no newer firmware.
 */
package com.jaltatia.cloudrouter.activity.basesection;

import static com.jaltatia.cloudrouter.activity.basesection.TabActivityGroupTest.openSettings;
import static com.jaltatia.cloudrouter.activity.basesection.TabActivityGroupTest.openTabs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterCheckFwVersionActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.TPRouterSettingsActivity;
import com.jaltatia.cloudrouter.activity.applicationmanage.RouterApplicationActivity;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivityTest;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.service.RouterMsgService;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push messages from the cloud and the router become notifications that open the right tab, and tab badges. */
public class PushMessageTest extends StandInTestBase {

    private static int settingsTabIcon(TabActivityGroup tabs) {
        // Returns the resource id the icon's drawable was created from, so the tab state can be
        // compared against drawable ids.
        return shadowOf(((ImageView) tabs.findViewById(R.id.settings_tab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Robolectric only records service starts, so the test pulls the recorded intent and runs the
     * service itself.
     */
    private static Intent startedService(Class<?> service) {
        Intent start;
        // Takes recorded starts off the queue until one names the wanted service. Any starts
        // before it are dropped, and if the queue runs out start becomes null and the loop throws.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(service.getName()));
        return start;
    }

    private static Notification onlyNotification() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted from background work, so the test waits until exactly one is
        // present.
        waitUntil(() -> shadowOf(notifications).size() == 1);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void cloudPushForANewPluginOpensTheApplicationsTab() {
        // The cloud's state is changed under its service's lock, just as router state is changed
        // under the router's lock.
        synchronized (cloud.service()) {
            JsonObject push = new JsonObject();
            push.addProperty("account", "user@example.com");
            // msg is itself JSON inside a string. Its content is percent-encoded, so New%20plugin
            // is shown as New plugin.
            push.addProperty("msg", "{\"event\":\"newPlugIn\",\"deviceId\":\"80B9D1C4E0A37F2658DE41A0C97B3E15\",\"attribute\":"
                    + "{\"msgId\":\"2_200\",\"mac\":\"021A2B3C4D5E\",\"content\":\"New%20plugin\",\"displayType\":1,\"eventType\":\"newPlugIn\"}}");
            // Queued before sign-in, so the push service finds the message on its first fetch.
            cloud.service().state().getAsJsonArray("pushMsgs").add(push);
        }
        // signed in, the user opens the bound router through the cloud
        LocalDeviceActivity list = AccountLoginActivityTest.signedInDeviceList();
        ((RecyclerView) list.findViewById(R.id.router_select_list)).getChildAt(0).performClick();
        // Opening the router is what makes the app ask for the push service, so waiting for the
        // next screen also waits for that start.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // startCommand(0, 1) delivers the start intent with no flags and start id 1.
        ServiceController<CloudMsgPushService> service = Robolectric.buildService(CloudMsgPushService.class,
                startedService(CloudMsgPushService.class)).create().startCommand(0, 1);

        Notification notification = onlyNotification();
        assertEquals("New plugin", shadowOf(notification).getContentText().toString());
        // The notification's pending intent keeps the intent it will send, and the tabs are built
        // from that intent.
        TabActivityGroup opened = Robolectric.buildActivity(TabActivityGroup.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals(RouterApplicationActivity.class, opened.getLocalActivityManager().getCurrentActivity().getClass());
        // Destroying the service ends its work before the next test.
        service.destroy();
    }

    @Test
    public void firmwarePushLightsTheSettingsBadgeUntilTheCheckFindsNoNewerFirmware() {
        synchronized (router.router()) {
            // The router serves this list of pending pushes. The message keeps the same attribute
            // shape as the cloud push, with a time in seconds added.
            router.state().getAsJsonObject("system").add("realtime_push_msg", JsonParser.parseString(
                    "[{\"msg_1\":{\"event\":\"newFirmware\",\"attribute\":{\"msgId\":\"1_100\",\"content\":\"New%20firmware\","
                            + "\"displayType\":1,\"eventType\":\"newFirmware\",\"time\":\"1700000000\"}}}]"));
        }
        TabActivityGroup tabs = openTabs(router);
        // The service runs on the intent that the tab group asked the system to start.
        Robolectric.buildService(RouterMsgService.class, startedService(RouterMsgService.class)).create().startCommand(0, 1);
        // the service's alarm comes due and it asks the router
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm the service scheduled, so it asks the router now instead of waiting.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());

        Notification notification = onlyNotification();
        // While the firmware badge is lit, the settings tab shows its normal-indicator drawable.
        waitUntil(() -> settingsTabIcon(tabs) == R.drawable.tabhost_settings_normal_indicator);
        assertEquals("New firmware", shadowOf(notification).getContentText().toString());

        // the notification opens the tabs on the settings tab
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        TabActivityGroup opened = Robolectric.buildActivity(TabActivityGroup.class, open).setup().get();
        assertEquals(TPRouterSettingsActivity.class, opened.getLocalActivityManager().getCurrentActivity().getClass());

        // the firmware check finds the router up to date and clears the badge
        synchronized (router.router()) {
            // Changes the firmware version that the router's cloud config lists as the upgrade, so
            // the next check finds nothing newer.
            router.state().getAsJsonObject("cloud_config").getAsJsonObject("upgrade_info").addProperty("version", "1.0.0 Build 20240101");
        }
        TPRouterSettingsActivity settings = openSettings(tabs);
        DoubleTextImageViewItem firmware = settings.findViewById(R.id.dtiv_advanced_settings_fw_update);
        // The item's right-hand text is the firmware badge, and the pushed message is what made it
        // visible.
        assertEquals(View.VISIBLE, firmware.getRightTextView().getVisibility());
        firmware.performClick();
        RouterCheckFwVersionActivity check = Robolectric.buildActivity(RouterCheckFwVersionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // A fresh check asks the router again and reads the changed upgrade info.
        check.findViewById(R.id.btn_cloud_check_fw_version_fresh_fw).performClick();
        // After the check, the icon goes back to the highlighted settings drawable, which shows
        // that the badge is cleared.
        waitUntil(() -> settingsTabIcon(tabs) == R.drawable.tabhost_settings_highlight);
    }
}
