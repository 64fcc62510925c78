package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.util.InstallationId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The flat device list: a LAN router the account does not hold is asked for its admin password. */
public class CloudBindDeviceListViewActivityTest extends StandInTestBase {

    @Test
    public void unboundLanRouterWithoutPasswordOpensThePasswordSetting() {
        synchronized (cloud.service()) {
            cloud.service().state().getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("owner", "");
        }
        // 0 is the success code; the test stops here if the cloud login fails.
        assertEquals(0, CloudApi.loginAccount("user@example.com", "cloud-pass-1", "WirelessRouter_AndroidPhone",
                InstallationId.getInstallationId()));
        List<ArrayList<RouterDiscoverDatagram>> found = new ArrayList<>();
        // Results arrive through a callback, one list per call, so the test collects them and
        // waits for the first.
        RouterApi.discoverRouters("127.0.0.1", found::add);
        waitUntil(() -> !found.isEmpty());

        // The activity reads the discovered routers from the "router" extra as parcelables.
        Intent intent = new Intent().putParcelableArrayListExtra("router", found.get(0));
        CloudBindDeviceListViewActivity devices = Robolectric.buildActivity(CloudBindDeviceListViewActivity.class,
                intent).setup().get();
        ListView list = devices.findViewById(R.id.lv_device_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("IP: 127.0.0.2", ((TextView) row.findViewById(R.id.tv_cloud_device_info)).getText().toString());

        row.performClick();
        Intent next = shadowOf(devices).getNextStartedActivity();
        assertEquals(SettingAdminPasswordActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading 1 shows the extra was set.
        assertEquals(1, next.getIntExtra("extra_type", 0));
    }
}
