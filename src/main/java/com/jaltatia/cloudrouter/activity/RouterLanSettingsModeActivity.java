/*
 * Shows a two-choice radio group for the LAN settings mode, preselected from the int "mode" extra.
 * Back returns the current mode field to the caller under the same "mode" key. Separate listener
 * objects bound in bindListeners handle the back button and selection changes.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;

public class RouterLanSettingsModeActivity extends BaseActivity2 {

    private RadioGroup modeGroup;
    int mode;

    @Override protected void bindLayout() {
        setContentLayout(R.layout.activity_cloud_lan_settings_mode);
    }

    @Override protected void bindViews(View root) {
        modeGroup = (RadioGroup) findViewById(R.id.rg_cloud_lan_settings_mode);
    }

    @Override protected void initData() {
        setTitle(R.string.lan_settings_mode);
        showLeftButton();
        hideRightButton();

        // getExtras() returns null when the intent carries no extras, so the caller must always
        // supply "mode". Only the value 1 checks the auto button; 0 or any other value checks
        // manual.
        mode = getIntent().getExtras().getInt("mode");
        if (mode == 1) {
            modeGroup.check(R.id.btn_cloud_lan_settings_mode_auto);
        } else {
            modeGroup.check(R.id.btn_cloud_lan_settings_mode_manual);
        }
    }

    @Override protected void bindListeners() {
        getLeftButton().setOnClickListener(new LanModeBackClickListener(this));
        modeGroup.setOnCheckedChangeListener(new LanModeCheckedListener(this));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("mode", mode);
        // The result code is RESULT_FIRST_USER, not RESULT_OK, so the caller has to test for that
        // code to read the returned mode.
        setResult(Activity.RESULT_FIRST_USER, data);
        finish();
    }
}
