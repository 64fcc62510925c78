/*
 * Shows a static help layout about finding a device, with the title line hidden and the title-bar
 * back button doing the same as the system back key.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;

public class HowToFindDeviceActivity extends TitleBarActivity {
    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_how_to_find_device);
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        hideTitleLine();
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
