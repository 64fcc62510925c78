package com.jaltatia.cloudrouter.activity.applicationmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.SpeedTestActivity;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.TabActivityGroup;
import com.jaltatia.cloudrouter.activity.entrysection.AccountLoginActivityTest;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivityTest;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.service.MarketServiceBinder;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** The applications tab lists the stand-in router's plugins, installs, updates and uninstalls them; the speed test tile opens the speed test; a web plugin opens from the local web server, on the LAN and through the cloud. */
public class RouterApplicationActivityTest extends SettingsTabTestBase {
    @Before
    public void hostMarketService() throws Exception {
        // as in a freshly started process, the app binds the market service anew (its binder is a process-wide singleton)
        Field binder = MarketServiceBinder.class.getDeclaredField("instance");
        binder.setAccessible(true);
        binder.set(null, null);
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
        // the tiles' icons come from the router (48 px there, the placeholder logo is smaller)
        waitUntil(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.app_icon)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.app_icon)).getDrawable()).getBitmap().getWidth() == 48);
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

    @Test
    public void uninstallsPluginFromFooter() {
        synchronized (router.router()) {
            plugin(0).addProperty("status", 0);
        }
        RouterApplicationActivity tab = openTab();
        ListView list = tab.findViewById(R.id.market_all_app_list);
        // the footer below the tiles opens the uninstall tool
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        PluginUninstallActivity tool = Robolectric.buildActivity(PluginUninstallActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        ListView plugins = tool.findViewById(R.id.plugin_uninstall_listview);
        View row = plugins.getAdapter().getView(0, null, plugins);
        assertEquals("Speed test", ((TextView) row.findViewById(R.id.plugin_uninstall_name)).getText().toString());
        row.findViewById(R.id.plugin_uninstall_btn_right).performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        waitUntil(() -> "Uninstalled".equals(toast()));
        synchronized (router.router()) {
            assertEquals(1, plugin(0).get("status").getAsInt());
        }
    }

    @Test
    public void updatesPluginFromInstalledList() {
        synchronized (router.router()) {
            plugin(1).addProperty("last_version", "1.3.0");
        }
        ListView installed = openInstalledList();
        tile(installed, "Parental control").findViewById(R.id.btn_left).performClick();
        // the router updates the plugin, and the app fetches its new web zip
        waitUntil(() -> tile(installed, "Parental control").findViewById(R.id.btn_left).getVisibility() == View.GONE);
        synchronized (router.router()) {
            assertEquals("1.3.0", plugin(1).get("version").getAsString());
        }
    }

    @Test
    public void updateOfferedOnlyWhenCloudListsNewerVersion() {
        synchronized (router.router()) {
            plugin(0).addProperty("status", 0);
            plugin(1).addProperty("last_version", "1.3.0");
        }
        ListView installed = openInstalledList();
        assertEquals(View.GONE, tile(installed, "Speed test").findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.VISIBLE, tile(installed, "Parental control").findViewById(R.id.btn_left).getVisibility());
    }

    @Test
    public void installRefusedWhenStorageFull() {
        synchronized (router.router()) {
            router.state().getAsJsonObject("plugin_config").getAsJsonObject("storage").addProperty("total", 200);
        }
        RouterApplicationActivity tab = openTab();
        ListView list = tab.findViewById(R.id.market_all_app_list);
        tile(list, "Speed test").findViewById(R.id.app_item).performClick();
        PluginInfoActivity info = Robolectric.buildActivity(PluginInfoActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.plugin_info_action_btn).performClick();
        waitUntil(() -> "Install failed: the router's storage is full".equals(toast()));
        synchronized (router.router()) {
            assertEquals(1, plugin(0).get("status").getAsInt());
        }
    }

    @Test
    public void opensWebPluginFromLocalServer() throws Exception {
        opensParentalControl(openTab());
    }

    @Test
    public void opensWebPluginFromLocalServerThroughTheCloud() throws Exception {
        // signed in to the cloud, the bound router is opened from the device list and reached through the cloud
        LocalDeviceActivity devices = AccountLoginActivityTest.signedInDeviceList();
        Intent restart = LoginAdminActivityTest.tapListedRouter(devices);
        assertEquals(InitAppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, MainApplication.getRouterComm().appCloudGetConnectionTypeNative());
        InitAppActivity splash = Robolectric.buildActivity(InitAppActivity.class, restart).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabActivityGroup.class.getName(), next.getComponent().getClassName());
        TabActivityGroup tabs = Robolectric.buildActivity(TabActivityGroup.class, next).setup().get();
        tapInWindow(tabs.findViewById(R.id.application_layout));
        waitUntil(() -> tabs.getLocalActivityManager().getCurrentActivity() instanceof RouterApplicationActivity);
        RouterApplicationActivity tab = (RouterApplicationActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = tab.findViewById(R.id.market_all_app_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !MarketService.backgroundSync);
        // the web zip comes from the address the cloud lists for the plugin
        opensParentalControl(tab);
    }

    /** Opens the installed parental control plugin from the tab: its page comes from the app's local web server, and its script closes it. */
    private void opensParentalControl(RouterApplicationActivity tab) throws Exception {
        ListView list = tab.findViewById(R.id.market_all_app_list);
        // the tab fetches the installed plugin's web zip and unpacks it
        waitUntil(() -> MarketContentProvider.isWebZipNotInstalled(tab.getContentResolver(), "SLC2A1F00B7D3E4C11"));
        tile(list, "Parental control").findViewById(R.id.app_item).performClick();
        Intent started = shadowOf(tab).getNextStartedActivity();
        assertEquals(PluginWebViewActivity.class.getName(), started.getComponent().getClassName());
        PluginWebViewActivity web = Robolectric.buildActivity(PluginWebViewActivity.class, started).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8078/SLC2A1F00B7D3E4C11/index.html", url);
        // the WebView sends the cookie the app's CookieManager holds for the page; a request without it (another app) is refused
        URLConnection asWebView = new URL(url).openConnection();
        asWebView.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream page = asWebView.getInputStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Parental control</h1>"));
        }
        assertEquals(403, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // the page's script closes the plugin through its bridge (a WebView lets pages call only annotated methods)
        assertTrue(PluginWebViewActivity.JsObj.class.getMethod("close").isAnnotationPresent(JavascriptInterface.class));
        PluginWebViewActivity.getJsObj().close();
        waitUntil(web::isFinishing);
    }

    private RouterApplicationActivity openTab() {
        loginToRouter();
        RouterApplicationActivity tab = Robolectric.buildActivity(RouterApplicationActivity.class).setup().get();
        ListView list = tab.findViewById(R.id.market_all_app_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !MarketService.backgroundSync);
        return tab;
    }

    /** The text of the toast shown last. */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /** The tab's list of installed plugins, once filled. */
    private ListView openInstalledList() {
        ListView installed = openTab().findViewById(R.id.market_installed_app_list);
        waitUntil(() -> installed.getAdapter() != null && installed.getAdapter().getCount() > 0);
        return installed;
    }

    /** The stand-in router's plugin row: 0 the speed test, 1 parental control. */
    private JsonObject plugin(int index) {
        return router.state().getAsJsonObject("plugin_config").getAsJsonArray("market_plugin").get(index).getAsJsonObject();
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
