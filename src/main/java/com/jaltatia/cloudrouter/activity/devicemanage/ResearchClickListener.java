/*
 * A click on the bound view starts the device search again through the activity's startSearching;
 * the clicked view is ignored.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class ResearchClickListener implements View.OnClickListener {
    final WifiSonSearchActivity activity;

    ResearchClickListener(WifiSonSearchActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startSearching();
    }
}
