package com.jaltatia.cloudrouter.activity.applicationmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.SpeedTestActivity;
import com.jaltatia.cloudrouter.service.MarketService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J39: the applications tab lists the stand-in router's plugins; the speed test tile installs the plugin and opens the speed test (J41). */
public class RouterApplicationActivityTest extends SettingsTabTestBase {
    @Before
    public void hostMarketService() {
        // the host binds the app's market service, as Android would
        Application app = RuntimeEnvironment.getApplication();
        MarketService service = Robolectric.setupService(MarketService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarketService.class), service.onBind(null));
    }

    @Test
    public void listsPluginsAndOpensSpeedTestTile() {
        loginToRouter();
        RouterApplicationActivity tab = Robolectric.buildActivity(RouterApplicationActivity.class).setup().get();
        ListView list = tab.findViewById(R.id.market_all_app_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Parental control", name(list, 1));
        tile(list, "Speed test").findViewById(R.id.app_item).performClick();
        // not installed yet: its page offers the install, and the installed plugin opens
        PluginInfoActivity info = Robolectric.buildActivity(PluginInfoActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        waitUntil(() -> !MarketService.backgroundSync);
        info.findViewById(R.id.plugin_info_action_btn).performClick();
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        synchronized (router.router()) {
            assertEquals(0, router.state().getAsJsonObject("plugin_config").getAsJsonArray("market_plugin").get(0).getAsJsonObject().get("status").getAsInt());
        }
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.app_name)).getText().toString();
    }

    /** The row of the list that shows the plugin's name. */
    private static View tile(ListView list, String name) {
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (name(list, i).equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no tile " + name);
    }
}
