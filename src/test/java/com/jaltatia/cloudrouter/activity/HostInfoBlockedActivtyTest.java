/*
 * Sets up a LAN session and opens the blocked client's details screen twice for the laptop. The
 * first time it renames the client to Desk and saves, and the client stays blocked on the router.
 * The second time it presses the unblock button, which clears the client's blocked flag. Each save
 * is awaited by waiting for the screen to finish.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.widget.TextEditWidget;
import com.jaltatia.cloudrouter.widget.TextViewItem;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older blocked client's details: rename it on the router, or unblock it. */
public class HostInfoBlockedActivtyTest extends StandInTestBase {

    private HostInfoBlockedActivty open(RouterHostInfoBean host) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostInfoBlockedActivty.class).putExtra("host", host);
        return Robolectric.buildActivity(HostInfoBlockedActivty.class, intent).setup().get();
    }

    /**
     * Returns a deep copy of the router's second client, taken under the router's lock, so an
     * assertion reads a snapshot that later router changes leave alone.
     */
    private JsonObject laptop() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void renamesAndUnblocksTheClient() {
        Sessions.lan();
        RouterHostInfoBean host = new RouterHostInfoBean();
        host.mac = "02-66-77-88-99-AA";
        // lmac holds the same MAC as the mac string, 02-66-77-88-99-AA, packed into a long.
        host.lmac = 0x0266778899AAL;
        host.hostname = "Laptop";
        host.blocked = 1;
        HostInfoBlockedActivty screen = open(host);
        assertEquals("02-66-77-88-99-AA", ((TextViewItem) screen.findViewById(R.id.tvi_host_info_blocked_mac)).getRightText());
        TextEditWidget name = screen.findViewById(R.id.tew_host_info_blocked_hostname);
        assertEquals("Laptop", name.getEditText());
        name.setEditText("Desk");
        screen.getRightButton().performClick();
        waitUntil(screen::isFinishing);
        // Renaming leaves the block in place: the router keeps blocked at 1.
        assertEquals("Desk", laptop().get("hostname").getAsString());
        assertEquals(1, laptop().get("blocked").getAsInt());

        // The second screen is opened with the new name, which matches what the router now holds.
        host.hostname = "Desk";
        HostInfoBlockedActivty again = open(host);
        again.findViewById(R.id.btn_host_info_not_blocked).performClick();
        waitUntil(again::isFinishing);
        assertEquals(0, laptop().get("blocked").getAsInt());
    }
}
