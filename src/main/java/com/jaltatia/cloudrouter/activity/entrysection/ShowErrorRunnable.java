/*
 * Runnable that puts the device screen in its error state: loading stops, the empty view is
 * removed, and the message for code is shown in the error view.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.util.CommonUtils;

class ShowErrorRunnable implements Runnable {
    final CloudDeviceActivity activity;
    final int code;

    ShowErrorRunnable(CloudDeviceActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        activity.loadingView.stopLoading();
        activity.emptyView.setVisibility(View.GONE);
        activity.errorView.showErrorMessage(activity, CommonUtils.getErrorMessage(code));
        activity.errorView.show();
    }
}
