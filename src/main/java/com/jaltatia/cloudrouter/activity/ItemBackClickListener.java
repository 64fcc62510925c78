package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the band option picker: closes it without a choice.
 */
class ItemBackClickListener implements View.OnClickListener {
    final CloudWlanHostSettingsOptionsItem activity;

    ItemBackClickListener(CloudWlanHostSettingsOptionsItem activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
