/*
 * Lets the user switch the LAN mode between auto (1) and manual (0) and returns it under "mode".
 * The incoming "mode" extra checks the matching button, and any checked change stores the new mode
 * and closes through onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;

public class RouterLanSettingsModeActivity extends TitleBarActivity {

    private RadioGroup modeRadioGroup;
    private int lanMode;


    @Override
    protected void onContentViewReady(View contentView) {
        modeRadioGroup = (RadioGroup) findViewById(R.id.rg_cloud_lan_settings_mode);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_cloud_lan_settings_mode);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("mode", lanMode);
        // Result code 1 is used here, while the wireless option screens in this package return -1.
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any id other than the auto button, including the manual one, maps to 0.
                lanMode = i == R.id.btn_cloud_lan_settings_mode_auto ? 1 : 0;
                onBackPressed();
            }
        });

    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.lan_settings_mode);
        showBackButton();
        hideRightButton();

        Bundle bundle = getIntent().getExtras();
        lanMode = bundle.getInt("mode");

        // Every value other than 1 checks manual, so a missing "mode" key, which getInt reads as
        // 0, shows manual.
        if (lanMode == 1) {
            modeRadioGroup.check(R.id.btn_cloud_lan_settings_mode_auto);
        } else {
            modeRadioGroup.check(R.id.btn_cloud_lan_settings_mode_manual);
        }
    }



}
