package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back of the band option picker: closes it without a choice.
 */
class ItemBackClickListener implements View.OnClickListener {
    final CloudWlanHostSettingsOptionsItem this$0;

    ItemBackClickListener(CloudWlanHostSettingsOptionsItem this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.finish();
    }
}
