/*
 * Title-bar back of the option picker: it finishes without calling setResult, so the caller gets a
 * canceled result and keeps its current row.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: closes the picker without a choice.
 */
class OptionsItemBackClickListener implements View.OnClickListener {
    final CloudWanSettingsOptionsItem activity;

    OptionsItemBackClickListener(CloudWanSettingsOptionsItem activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
