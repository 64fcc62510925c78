/*
 * Saves one plugin row in the market provider and opens the plugin list with a plugin type. It
 * checks the title for that type, that the list has one row named after the plugin, and that the
 * back button finishes the screen.
 */
package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.database.MarketContentProvider;
import com.jaltatia.cloudrouter.entity.PluginEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older plugin list: the market's saved plugins under the list type's title; back closes it. */
public class SelectedPluginActivityTest extends StandInTestBase {

    @Test
    public void listsTheSavedPluginsAndGoesBack() {
        PluginEntity plugin = new PluginEntity();
        plugin.plugin_id = "p1";
        plugin.name = "Parental Control";
        MarketContentProvider.saveAppInfoWithRefresh(RuntimeEnvironment.getApplication().getContentResolver(), plugin);
        // The "ad_plugin" type picks the title checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedPluginActivity.class).putExtra("plugin_type", "ad_plugin");
        SelectedPluginActivity screen = Robolectric.buildActivity(SelectedPluginActivity.class, intent).setup().get();
        assertEquals("常用插件", ((TextView) screen.findViewById(R.id.tv_base_title_bar_title)).getText().toString());
        ListView list = screen.findViewById(R.id.plugin_list);
        // The one saved row gives the adapter a count of 1.
        assertEquals(1, list.getAdapter().getCount());
        // A null convert view makes the adapter build a fresh row, which is then read.
        assertEquals("Parental Control", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_name)).getText().toString());

        screen.findViewById(R.id.btn_base_title_bar_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
