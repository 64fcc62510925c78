/*
 * Drives the router log screen from end to end. After logging in, it clicks the settings screen's
 * right title button and builds the log activity from the intent that click started. It polls
 * until the log list is visible and checks that the adapter holds one group whose first item is
 * the expected message. It then clicks the download icon and polls until the progress button is
 * gone and log.txt in external storage has content.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase;
import com.jaltatia.cloudrouter.activity.advancesetting.TPRouterSettingsActivity;
import com.jaltatia.cloudrouter.adapter.SystemLogAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The settings tab's title button shows the router's messages, which export to log.txt. */
public class RouterLogActivityTest extends SettingsTabTestBase {
    @Test
    public void showsAndExportsTheRoutersMessages() throws Exception {
        loginToRouter();
        TPRouterSettingsActivity settings = Robolectric.buildActivity(TPRouterSettingsActivity.class).setup().get();
        settings.getRightButton().performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // Building from the captured intent gives the screen the same extras the settings screen
        // put on it, rather than an empty intent.
        RouterLogActivity screen = Robolectric.buildActivity(RouterLogActivity.class, started).setup().get();

        RecyclerView list = screen.findViewById(R.id.router_system_log_recycler_view);
        // the screen shows what it read half a second later
        waitUntil(() -> {
            // Each poll moves the main looper's clock on by 500 ms so that delayed posts from the
            // screen run; without idleFor those posts would stay queued and the list would not
            // become visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return list.getVisibility() == View.VISIBLE;
        });
        SystemLogAdapter groups = (SystemLogAdapter) list.getAdapter();
        assertEquals(1, groups.getGroups().size());
        assertEquals("A new device joined the network.", groups.getGroups().get(0).getLogItems().get(0).content);

        screen.findViewById(R.id.router_log_download_iv).performClick();
        File log = new File(Environment.getExternalStorageDirectory(), "log.txt");
        // The wait checks the file length as well as the button, so the read below does not run on
        // a file that is still empty.
        waitUntil(() -> screen.findViewById(R.id.router_log_download_progress_button).getVisibility() == View.GONE && log.length() > 0);
        // The leading space and trailing newline make the check match the message as it ends a
        // line, not as a substring anywhere in the text.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(" A new device joined the network.\n"));
    }
}
