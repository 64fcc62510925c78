/*
 * Posted for every TPException in a passthrough. It hides the progress dialog if shown, and shows
 * the error dialog only while TabHostActivity is the top activity.
 */
package com.jaltatia.cloudrouter.api;

/**
 * 网络错误
 */
class ShowNetworkErrorRunnable implements Runnable {
    final PassThroughRequestRunnable parent;

    ShowNetworkErrorRunnable(PassThroughRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.parent.showProgression) {
            parent.processDialog.dismiss();
        }
        if (CloudRequestHelper.isTopActivityTabHost(parent.parent.activity)) {
            parent.dialog.show();
        }
    }
}
