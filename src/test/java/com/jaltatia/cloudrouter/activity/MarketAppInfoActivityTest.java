/*
 * Saves one plugin row through the market content provider, then opens the plugin details screen
 * by plugin_id. It checks the title, the version, the size formatted from the saved byte count and
 * the enabled install button, and that the title bar's back button finishes the screen.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.entity.PluginEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older plugin details: the market's row for the plugin, with install offered while it is not installed. */
public class MarketAppInfoActivityTest extends StandInTestBase {

    @Test
    public void showsThePluginAndOffersInstall() {
        PluginEntity plugin = new PluginEntity();
        plugin.plugin_id = "p1";
        plugin.name = "Parental Control";
        plugin.version = "1.2";
        // The size is a byte count as a string: 2621440 / 1048576 = 2.5, shown with two decimals
        // as "2.50MB".
        plugin.size = "2621440";
        plugin.status = 1;
        plugin.app_icon_url = "http://src.example/p1.png";
        // The screen looks this row up by the plugin_id extra, so the row must be saved before the
        // screen is built.
        MarketContentProvider.saveAppInfoWithRefresh(RuntimeEnvironment.getApplication().getContentResolver(), plugin);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketAppInfoActivity.class).putExtra("plugin_id", "p1");
        MarketAppInfoActivity screen = Robolectric.buildActivity(MarketAppInfoActivity.class, intent).setup().get();
        assertEquals("Parental Control", ((TextView) screen.findViewById(R.id.tv_base_title_bar_title)).getText().toString());
        assertEquals("1.2", ((TextView) screen.findViewById(R.id.app_version_name)).getText().toString());
        assertEquals("应用大小:2.50MB", ((TextView) screen.findViewById(R.id.app_size)).getText().toString());
        TextView action = screen.findViewById(R.id.app_btn);
        assertEquals("安装", action.getText().toString());
        assertTrue(action.isEnabled());

        // The left title-bar button closes the screen at once, with no background step to wait
        // for.
        screen.findViewById(R.id.btn_base_title_bar_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
