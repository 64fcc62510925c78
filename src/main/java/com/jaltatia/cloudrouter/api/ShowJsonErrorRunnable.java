/*
 * Posted when a passthrough reply fails to parse. It hides the progress dialog if shown, and shows
 * the single-button error dialog only while TabHostActivity is on top.
 */
package com.jaltatia.cloudrouter.api;

/**
 * json解析失败
 */
class ShowJsonErrorRunnable implements Runnable {
    final PassThroughRequestRunnable parent;

    ShowJsonErrorRunnable(PassThroughRequestRunnable parent) {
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
