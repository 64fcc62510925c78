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
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterCheckFwVersionActivity;
import com.jaltatia.cloudrouter.activity.advancesetting.TPRouterSettingsActivity;
import com.jaltatia.cloudrouter.service.RouterMsgService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J43: the router's push messages become notifications that open the right tab, and tab badges. */
public class PushMessageTest extends StandInTestBase {

    private static int settingsTabIcon(TabActivityGroup tabs) {
        return shadowOf(((ImageView) tabs.findViewById(R.id.settings_tab)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firmwarePushLightsTheSettingsBadgeUntilTheCheckFindsNoNewerFirmware() {
        synchronized (router.router()) {
            router.state().getAsJsonObject("system").add("realtime_push_msg", JsonParser.parseString(
                    "[{\"msg_1\":{\"event\":\"newFirmware\",\"attribute\":{\"msgId\":\"1_100\",\"content\":\"New%20firmware\","
                            + "\"displayType\":1,\"eventType\":\"newFirmware\",\"time\":\"1700000000\"}}}]"));
        }
        TabActivityGroup tabs = openTabs(router);
        Context app = RuntimeEnvironment.getApplication();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(RouterMsgService.class.getName()));
        Robolectric.buildService(RouterMsgService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).size() == 1 && settingsTabIcon(tabs) == R.drawable.tabhost_settings_normal_indicator);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New firmware", shadowOf(notification).getContentText().toString());

        // the notification opens the tabs on the settings tab
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        TabActivityGroup opened = Robolectric.buildActivity(TabActivityGroup.class, open).setup().get();
        assertEquals(TPRouterSettingsActivity.class, opened.getLocalActivityManager().getCurrentActivity().getClass());

        // the firmware check finds the router up to date and clears the badge
        synchronized (router.router()) {
            router.state().getAsJsonObject("cloud_config").getAsJsonObject("upgrade_info").addProperty("version", "1.0.0 Build 20240101");
        }
        TPRouterSettingsActivity settings = openSettings(tabs);
        settings.findViewById(R.id.dtiv_advanced_settings_fw_update).performClick();
        RouterCheckFwVersionActivity check = Robolectric.buildActivity(RouterCheckFwVersionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        check.findViewById(R.id.btn_cloud_check_fw_version_fresh_fw).performClick();
        waitUntil(() -> settingsTabIcon(tabs) == R.drawable.tabhost_settings_highlight);
    }
}
