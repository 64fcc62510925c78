/*
 * A click restarts the HyFi extender search through the activity's startSearch; the clicked view
 * itself is ignored.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

/**
 * The title bar's "search again" button.
 */
class SearchRetryListener implements View.OnClickListener {
    final HyFiSearchActivity activity;

    SearchRetryListener(HyFiSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startSearch();
    }
}
