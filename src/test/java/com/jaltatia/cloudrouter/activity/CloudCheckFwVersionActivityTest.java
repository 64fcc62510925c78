package com.jaltatia.cloudrouter.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.RouterAdminTestBase;
import com.jaltatia.cloudrouter.widget.TextViewItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The older firmware screen: the running version, then the check finds the cloud's newer one. */
public class CloudCheckFwVersionActivityTest extends RouterAdminTestBase {
    @Test
    public void checkShowsNewerFirmwareWithItsLog() {
        loginRouter();
        CloudCheckFwVersionActivity screen = Robolectric.buildActivity(CloudCheckFwVersionActivity.class).setup().get();
        TextViewItem current = screen.findViewById(R.id.tvi_cloud_check_fw_version_current_version);
        // Until a newer version is known the update button stays hidden, which the next assert
        // checks.
        runUntil(() -> "1.0.0 Build 20240101".equals(current.getRightText()));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_cloud_check_fw_version_update).getVisibility());

        screen.findViewById(R.id.btn_cloud_check_fw_version_fresh_fw).performClick();
        // The update button turning visible marks the end of the cloud check.
        runUntil(() -> screen.findViewById(R.id.btn_cloud_check_fw_version_update).getVisibility() == View.VISIBLE);

        TextViewItem newest = screen.findViewById(R.id.tvi_cloud_check_fw_version_new_version);
        assertEquals("1.0.1 Build 20240601", newest.getRightText());
        // The change log is shown as one text with its lines separated by a newline.
        assertEquals("Stability fixes.\nNew speed test.",
                ((TextView) screen.findViewById(R.id.tv_cloud_check_fw_version_log)).getText().toString());
    }
}
