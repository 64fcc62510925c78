package com.jaltatia.cloudrouter.activity.entrysection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J03: the device list finds the stand-in router by UDP discovery. */
public class LocalDeviceActivityTest extends StandInTestBase {
    @Test
    public void discoveryListsTheStandInRouter() {
        PreferenceHelper.setAgreeUserProtocol(true);
        LocalDeviceActivity activity = Robolectric.buildActivity(LocalDeviceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.router_select_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() >= 1);
    }
}
