/*
 * Sets up a LAN session and marks the router's second client as blocked. It opens the blocked list
 * and waits for the list to show that client. It then unblocks the client through the confirmation
 * dialog and waits for the router to clear the flag.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The older blocked clients' list: a blocked client is listed and unblocked on the router. */
public class HostBlockedListTest extends StandInTestBase {

    /**
     * The second entry of the router's client table is the laptop. The object returned is the live
     * router entry, so callers change and read it under the router's lock; the nested lock is
     * reentrant.
     */
    private JsonObject laptop() {
        synchronized (router.router()) {
            return router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1).getAsJsonObject();
        }
    }

    @Test
    public void unblocksTheListedClient() {
        Sessions.lan();
        synchronized (router.router()) {
            laptop().addProperty("blocked", 1);
        }
        HostBlockedList screen = Robolectric.buildActivity(HostBlockedList.class).setup().get();
        TextView name = screen.findViewById(R.id.tv_hosts_manage_host_blocked_name);
        waitUntil(() -> "Laptop".equals(name.getText().toString()));
        // One grid with one item means only the laptop is listed as blocked.
        assertEquals(1, screen.gridViews.size());
        assertEquals(1, screen.gridViews.get(0).getAdapter().getCount());

        // unbindAction is called directly with a null view. It opens a WarningDialog, and its
        // right button confirms the unblock.
        screen.unbindAction(null);
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        dialog.getRightButton().performClick();
        waitUntil(() -> laptop().get("blocked").getAsInt() == 0);
    }
}
