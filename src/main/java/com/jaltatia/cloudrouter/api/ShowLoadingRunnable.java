/*
 * Shows RetryRequestRunnable's loading dialog; it is posted to the UI thread only when showDialog
 * is set.
 */
package com.jaltatia.cloudrouter.api;

class ShowLoadingRunnable implements Runnable {
    final RetryRequestRunnable parent;

    ShowLoadingRunnable(RetryRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.processDialog.show();
    }
}
