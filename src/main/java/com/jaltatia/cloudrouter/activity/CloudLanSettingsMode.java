/*
 * Lets the user pick the LAN IP mode from a radio group. It preselects auto when the incoming
 * "mode" is 0 and manual otherwise, and on back it returns the current mode to the caller.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;

public class CloudLanSettingsMode extends BaseActivity2 {

  int mode = 0;
  private RadioGroup modeGroup;

  @Override protected void onSetupContent() {
    inflateContent(R.layout.activity_cloud_lan_settings_mode);
  }

  @Override protected void onContentViewReady(View view) {
    modeGroup = (RadioGroup) findViewById(R.id.rg_cloud_lan_settings_mode);
  }

  @Override protected void onSetupViews() {
    setTitle(R.string.lan_settings_mode);
    showBackButton();
    hideRightButton();
    // Requires a "mode" extra, which CloudLanSettings.jumpAction supplies.
    mode = this.getIntent().getExtras().getInt("mode");
    if (mode == 0) {
      modeGroup.check(R.id.btn_cloud_lan_settings_mode_auto);
    } else {
      modeGroup.check(R.id.btn_cloud_lan_settings_mode_manual);
    }
  }

  @Override protected void onSetupEvents() {
    getBackButton().setOnClickListener(new LanSettingsModeBackListener(this));
    modeGroup.setOnCheckedChangeListener(new LanSettingsModeCheckedListener(this));
  }

  @Override public void onBackPressed() {
    Intent intent = new Intent();
    intent.putExtra("mode", mode);
    // Result code 1 is not RESULT_OK; CloudLanSettings checks only the request code.
    setResult(1, intent);
    finish();
  }
}
