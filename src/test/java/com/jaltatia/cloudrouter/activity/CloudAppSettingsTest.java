package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.app.DownloadManager;
import android.content.Context;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/** The older app settings: the update row asks the cloud for a newer app and, on Wi-Fi, downloads it. */
public class CloudAppSettingsTest extends StandInTestBase {
    @Test
    public void updateRowDownloadsNewerApp() {
        CloudAppSettings settings = Robolectric.buildActivity(CloudAppSettings.class).setup().get();
        settings.findViewById(R.id.dtiv_cloud_app_settings_update).performClick();
        ShadowDownloadManager downloads = Shadow.extract(settings.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits for exactly one queued request, since the cloud query runs in the background.
        waitUntil(() -> downloads.getRequestCount() == 1);
        // -1 is passed as the fallback, so reading 200 shows the newer version code was stored.
        assertEquals(200, PreferenceHelper.getAppVersionCode(-1));
        // The stored download id is used to look the request up, which ties the saved preference
        // to the queued download.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(PreferenceHelper.getAppDownloadId(-1L)));
        assertEquals("http://download.router-service.example/app/cloudrouter.apk", request.getUri().toString());
        // NETWORK_WIFI alone means the download is allowed only over Wi-Fi.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
    }
}
