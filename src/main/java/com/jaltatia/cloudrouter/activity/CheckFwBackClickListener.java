package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The title bar's back button does what the back key does: it is ignored while loading.
 */
class CheckFwBackClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity activity;

    CheckFwBackClickListener(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
