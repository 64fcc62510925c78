/*
 * Runnable that switches the device screen to its empty state, hiding the error view before
 * showing the empty view.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

class ShowEmptyViewRunnable implements Runnable {
    final CloudDeviceActivity activity;

    ShowEmptyViewRunnable(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorView.hide();
        activity.emptyView.setVisibility(View.VISIBLE);
    }
}
