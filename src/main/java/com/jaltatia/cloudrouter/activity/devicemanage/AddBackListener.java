package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

/**
 * Back from the search: stops a running scan, then closes the screen.
 */
class AddBackListener implements View.OnClickListener {
    final HyFiSearchActivity activity;

    AddBackListener(HyFiSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopSearch();
        activity.finish();
    }
}
