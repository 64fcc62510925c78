/*
 * Logs in, opens the clients screen on its HyFi tab and clicks the list's add row, which starts
 * the search screen. From there it adds the first extender found. The test then checks that the
 * found list empties and that the router's connected extender table holds that extender's MAC in
 * its second slot.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import static com.jaltatia.cloudrouter.activity.devicemanage.TerminalTimeLimitActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Searching the powerline for extenders and adding one, from the clients screen's HyFi tab. */
public class HyFiSearchActivityTest extends StandInTestBase {

    @Test
    public void addsAnExtenderTheSearchFound() {
        logIn(router);
        RouterTerminalActivityNew terminal = RouterTerminalActivityNewTest.openHyfiTab();
        ListView extenders = terminal.findViewById(R.id.hyfi_ext_listvu);
        // Position 1 is the add row, following the one connected extender at position 0; the row
        // is inflated from the adapter so it does not depend on layout having run.
        View addRow = extenders.getAdapter().getView(1, null, extenders);
        extenders.performItemClick(addRow, 1, 1);
        // The search screen is built from the intent the clients screen started, so it receives
        // the extras that screen passed.
        HyFiSearchActivity search = Robolectric.buildActivity(HyFiSearchActivity.class,
                shadowOf(terminal).getNextStartedActivity()).setup().get();
        waitUntil(() -> search.findViewById(R.id.hyfi_normal_layout).getVisibility() == View.VISIBLE);
        ListView found = search.findViewById(R.id.hyfi_normal_ext_list);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Bedroom", ((TextView) row.findViewById(R.id.hyfi_ext_name)).getText().toString());
        row.findViewById(R.id.hyfi_ext_add_btn).performClick();
        // The found list dropping to zero rows marks that the add has completed on the screen's
        // side.
        waitUntil(() -> found.getAdapter().getCount() == 0);
        synchronized (router.router()) {
            // Index 1 is read because slot 0 still holds the extender that was connected from the
            // start.
            JsonElement added = router.state().getAsJsonObject("hyfi").getAsJsonArray("connected_ext").get(1);
            assertEquals("02-AA-BB-CC-DD-02", added.getAsJsonObject().get("mac").getAsString());
        }
    }
}
