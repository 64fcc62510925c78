/*
 * Opens the clients screen on a LAN session and waits for its header, which first shows this
 * phone. Tapping a grid item moves the header to that client, and jumpAction then opens the
 * details screen with the header's client as "host". The right button opens the blocked list. When
 * every client is blocked, the empty view shows, and tapping the header still opens the details
 * screen.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older clients' tab: this phone first, a tapped client's details, and the blocked list. */
public class RouterTerminalActivityTest extends StandInTestBase {

    @Test
    public void listsClientsAndOpensTheTappedOne() {
        Sessions.lan();
        RouterTerminalActivity screen = Robolectric.buildActivity(RouterTerminalActivity.class).setup().get();
        TextView name = screen.findViewById(R.id.tv_hosts_manage_host_name);
        // The header shows "Phone", this phone, once the client list has loaded.
        waitUntil(() -> "Phone".equals(name.getText().toString()));
        GridView page = screen.pageViews.get(0);
        // The first page of the grid holds both listed clients.
        assertEquals(2, page.getAdapter().getCount());

        // Tapping position 1 moves the header to that client, without opening any screen.
        page.performItemClick(null, 1, 1);
        assertEquals("Laptop", name.getText().toString());
        assertEquals("MAC: 02-66-77-88-99-AA", ((TextView) screen.findViewById(R.id.tv_hosts_manage_host_mac)).getText().toString());
        // Opens details for whichever client the header shows, passing it as the "host" extra.
        screen.jumpAction(null);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Laptop", ((RouterHostInfoEntity) details.getSerializableExtra("host")).hostname);

        screen.getRightButton().performClick();
        assertEquals(HostBlockedList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerOpensDetailsWhenNoClientIsListed() {
        // Marks every host entry blocked, skipping JSON nulls, so that no client is listed.
        synchronized (router.router()) {
            for (JsonElement host : router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info")) {
                if (host.isJsonObject()) {
                    host.getAsJsonObject().addProperty("blocked", 1);
                }
            }
        }
        Sessions.lan();
        RouterTerminalActivity screen = Robolectric.buildActivity(RouterTerminalActivity.class).setup().get();
        // Waits for the empty view, which shows once the empty list has loaded.
        waitUntil(() -> screen.emptyView.getVisibility() == View.VISIBLE);

        ((View) screen.findViewById(R.id.iv_hosts_manage_img).getParent()).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostInfoActivity.class.getName(), details.getComponent().getClassName());
    }
}
