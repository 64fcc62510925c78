/*
 * Reaches About by logging in, opening the settings tab and tapping the app item. The update
 * button first checks the cloud. When the cloud has a newer version it shows that version and
 * turns into update-now. A second tap queues a download whose id is kept in preferences. When the
 * system reports the download complete, the receiver starts the package installer. When the
 * cloud's version equals the installed one, the test expects one toast, the check label and a
 * hidden update area.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.logIn;
import static com.jaltatia.cloudrouter.activity.advancesetting.RouterHostSettingsActivityTest.openSettingsTab;
import static com.jaltatia.cloudrouter.activity.advancesetting.SettingsTabTestBase.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StandInTestBase;
import com.jaltatia.cloudrouter.broadcast.SystemDownloadCompleteReceiver;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/** About shows the app version, checks the cloud for a newer one, downloads and installs it. */
public class AboutActivityTest extends StandInTestBase {
    /**
     * Every test starts from a logged-in router and the settings tab.
     */
    private AboutActivity openAbout() {
        logIn(router);
        TPRouterSettingsActivity settings = openSettingsTab();
        tapOnScreen(settings, R.id.dtiv_advanced_settings_app_setting);
        return SettingsTabTestBase.follow(settings, AboutActivity.class);
    }

    /**
     * The update button is the right button of the update item.
     */
    private static Button updateButton(AboutActivity about) {
        return ((DoubleTextImageViewItem) about.findViewById(R.id.dtiv_cloud_app_settings_update)).getRightButton();
    }

    @Test
    public void downloadsAndInstallsNewerApp() {
        AboutActivity about = openAbout();
        assertTrue(((TextView) about.findViewById(R.id.tv_cloud_app_settings_version)).getText().toString().contains("1.0.0"));
        updateButton(about).performClick();
        // The label turns into update-now only once the cloud reply holds a newer version.
        waitUntil(() -> updateButton(about).getText().toString().equals(about.getString(R.string.settings_update_now)));
        assertEquals("2.0.0", ((TextView) about.findViewById(R.id.tv_update_version)).getText().toString());

        // The second tap on the same button starts the download instead of another check.
        updateButton(about).performClick();
        DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = Shadow.extract(dm);
        // Exactly one download request is queued.
        assertEquals(1, downloads.getRequestCount());
        // the system finishes the download and says so
        long id = PreferenceHelper.getAppDownloadId(-1L);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        assertEquals("http://download.router-service.example/app/cloudrouter.apk", request.getUri().toString());
        // Marks the request successful so the receiver treats the download as done.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Context app = RuntimeEnvironment.getApplication();
        // Calls the receiver directly with the download id, as the system broadcast would.
        new SystemDownloadCompleteReceiver().onReceive(app,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The installer is started from the application context, with the package-archive MIME
        // type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionAsInstalledOffersNoUpdate() {
        // Makes the cloud's first listed version equal to the installed one, with code 1 and name
        // 1.0.0.
        synchronized (cloud.service()) {
            JsonObject version = cloud.service().state().getAsJsonArray("appVersions").get(0).getAsJsonObject();
            version.addProperty("versionCode", 1);
            version.addProperty("versionName", "1.0.0");
        }
        AboutActivity about = openAbout();
        updateButton(about).performClick();
        waitUntil(() -> updateButton(about).getText().toString().equals(about.getString(R.string.settings_check_update)));
        // A version equal to the installed one gives one toast and brings back the check label.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, about.findViewById(R.id.view_container_update).getVisibility());
    }
}
