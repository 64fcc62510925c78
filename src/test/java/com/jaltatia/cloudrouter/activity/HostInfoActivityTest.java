/*
 * Sets up a LAN session and opens the client details screen for the laptop's MAC. It waits for the
 * router's client table to fill in the client's IP, then checks the title and the Block button. It
 * then blocks the client and checks that the router marked its second client as blocked.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.reactnative.Sessions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older client details: read from the router's client table, the client blocked there. */
public class HostInfoActivityTest extends StandInTestBase {

    @Test
    public void showsTheClientAndBlocksIt() {
        Sessions.lan();
        // Only the MAC and hostname are passed in. The IP shown comes from the router's reply.
        RouterHostInfoEntity host = new RouterHostInfoEntity();
        host.mac = "02-66-77-88-99-AA";
        host.hostname = "Laptop";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostInfoActivity.class).putExtra("host", host);
        HostInfoActivity screen = Robolectric.buildActivity(HostInfoActivity.class, intent).setup().get();
        TextView ip = screen.findViewById(R.id.tv_host_info_ip);
        waitUntil(() -> ip.getText().toString().equals("IP: 127.0.0.102"));
        assertEquals("Laptop", screen.getTitleView().getText().toString());
        Button block = screen.findViewById(R.id.btn_host_info_block);
        assertEquals("Block", block.getText().toString());

        block.performClick();
        // The button label changes to Unblock once the router has accepted the block.
        waitUntil(() -> block.getText().toString().equals("Unblock"));
        synchronized (router.router()) {
            assertEquals(1, router.state().getAsJsonObject("hosts_info").getAsJsonArray("host_info").get(1)
                    .getAsJsonObject().get("blocked").getAsInt());
        }
    }
}
