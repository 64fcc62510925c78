package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.R;

/**
 * Opens the picker for the tapped row (channel, mode or bandwidth) with the band, the value now
 * chosen under the row's type and the chosen mode, which limits the bandwidths offered.
 */
class OptionItemClickListener implements View.OnClickListener {
    final CloudWlanHostSettingsOptions this$0;

    OptionItemClickListener(CloudWlanHostSettingsOptions this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this$0, CloudWlanHostSettingsOptionsItem.class);
        intent.putExtra("wifitype", this$0.wifiType);
        intent.putExtra("mode", this$0.editedEntity.mode);
        if (v.getId() == R.id.dtiv_wlan_settings_options_channel) {
            intent.putExtra("type", "channel");
            intent.putExtra("channel", this$0.editedEntity.channel);
        } else if (v.getId() == R.id.dtiv_wlan_settings_options_mode) {
            intent.putExtra("type", "mode");
        } else {
            intent.putExtra("type", "bandwidth");
            intent.putExtra("bandwidth", this$0.editedEntity.bandwidth);
        }
        this$0.startActivityForResult(intent, 0);
    }
}
