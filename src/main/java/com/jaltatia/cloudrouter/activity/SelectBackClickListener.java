package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * The title bar's back button leaves for the welcome page, as the back key does.
 */
class SelectBackClickListener implements View.OnClickListener {
    final RouterSelectActivity activity;

    SelectBackClickListener(RouterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
