/*
 * Shows PassThroughRequestRunnable's progress dialog; it is posted to the UI thread only when
 * showProgression is set.
 */
package com.jaltatia.cloudrouter.api;

class ShowProgressRunnable implements Runnable {
    final PassThroughRequestRunnable parent;

    ShowProgressRunnable(PassThroughRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.processDialog.show();
    }
}
