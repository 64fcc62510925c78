package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: closes the picker without a choice.
 */
class OptionsItemBackClickListener implements View.OnClickListener {
    final CloudWanSettingsOptionsItem this$0;

    OptionsItemBackClickListener(CloudWanSettingsOptionsItem this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.finish();
    }
}
