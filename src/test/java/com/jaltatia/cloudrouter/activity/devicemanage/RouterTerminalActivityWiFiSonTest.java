/*
 * Builds the mesh client screen over a LAN session and works its second tab. One test renames the
 * listed device through an input dialog. The other clears the only connected slot and adds a
 * device through the empty tab's button and a warning dialog. It then connects the device found on
 * the search screen and confirms the closing dialog. Both tests wait on the router's connected_ext
 * table, read under the router lock, rather than on the screen.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.widget.InputDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The mesh devices tab of the client screen: rename a connected device, add a found one. */
public class RouterTerminalActivityWiFiSonTest extends StandInTestBase {

    /**
     * Switches the tab host to index 1 and returns that tab's list, which may still be empty when
     * this returns.
     */
    private ListView meshTab(RouterTerminalActivityWiFiSon screen) {
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
        return (ListView) screen.findViewById(R.id.wifi_son_listvu);
    }

    private static String name(JsonArray table, int row) {
        // A cleared slot yields null, so callers written as "Hall".equals(name(...)) get false
        // instead of a NullPointerException.
        return table.get(row).isJsonNull() ? null : table.get(row).getAsJsonObject().get("name").getAsString();
    }

    @Test
    public void renamesAConnectedDevice() {
        Sessions.lan();
        RouterTerminalActivityWiFiSon screen = Robolectric.buildActivity(RouterTerminalActivityWiFiSon.class).setup().get();
        ListView list = meshTab(screen);
        // Waits for exactly one row and a shown list before reading row 0.
        waitUntil(() -> list.getCount() == 1 && list.isShown());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Living room", ((TextView) row.findViewById(R.id.wifi_son_item_name)).getText().toString());
        row.findViewById(R.id.wifi_son_item_rename).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Hall");
        dialog.getOkButton().performClick();
        // The array reference is fetched once; each poll then reads slot 0 under the router lock
        // until the name becomes Hall.
        JsonArray connected = router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext");
        waitUntil(() -> {
            synchronized (router.router()) {
                return "Hall".equals(name(connected, 0));
            }
        });
    }

    @Test
    public void addsAFoundDeviceFromTheEmptyTab() {
        Sessions.lan();
        JsonArray connected = router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext");
        synchronized (router.router()) {
            // With slot 0 cleared there is no connected device, so the tab shows its add button
            // instead of a list.
            connected.set(0, JsonNull.INSTANCE);
        }
        RouterTerminalActivityWiFiSon screen = Robolectric.buildActivity(RouterTerminalActivityWiFiSon.class).setup().get();
        meshTab(screen);
        View add = screen.findViewById(R.id.wifi_son_add_btn);
        waitUntil(add::isShown);
        add.performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).getMiddleButton().performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        WifiSonSearchActivity search = Robolectric.buildActivity(WifiSonSearchActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView found = (ListView) search.findViewById(R.id.wifi_son_normal_ext_list);
        waitUntil(() -> found.getCount() == 1 && found.isShown());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Bedroom", ((TextView) row.findViewById(R.id.wifi_son_search_item_name)).getText().toString());
        row.findViewById(R.id.wifi_son_search_item_connect).performClick();
        // The found device is expected in slot 0, the slot cleared above.
        waitUntil(() -> {
            synchronized (router.router()) {
                return "Bedroom".equals(name(connected, 0));
            }
        });
        // Also checks isShowing, so an earlier warning dialog that was already dismissed is not
        // taken for the closing one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog && ShadowDialog.getLatestDialog().isShowing());
        ((WarningDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // Confirming the closing dialog leaves the search screen finishing.
        assertEquals(true, search.isFinishing());
        search.finish();
    }
}
