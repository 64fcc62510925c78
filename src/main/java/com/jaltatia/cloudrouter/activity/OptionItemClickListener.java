package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.R;

/**
 * Opens the picker for the tapped row (channel, mode or bandwidth) with the band, the value now
 * chosen under the row's type and the chosen mode, which limits the bandwidths offered.
 */
class OptionItemClickListener implements View.OnClickListener {
    final CloudWlanHostSettingsOptions activity;

    OptionItemClickListener(CloudWlanHostSettingsOptions activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CloudWlanHostSettingsOptionsItem.class);
        intent.putExtra("wifitype", activity.wifiType);
        intent.putExtra("mode", activity.editedEntity.mode);
        if (v.getId() == R.id.dtiv_wlan_settings_options_channel) {
            intent.putExtra("type", "channel");
            intent.putExtra("channel", activity.editedEntity.channel);
        } else if (v.getId() == R.id.dtiv_wlan_settings_options_mode) {
            intent.putExtra("type", "mode");
        } else {
            intent.putExtra("type", "bandwidth");
            intent.putExtra("bandwidth", activity.editedEntity.bandwidth);
        }
        activity.startActivityForResult(intent, 0);
    }
}
