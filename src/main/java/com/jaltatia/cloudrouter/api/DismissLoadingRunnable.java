/*
 * Hides RetryRequestRunnable's loading dialog on the UI thread once the reply is parsed.
 */
package com.jaltatia.cloudrouter.api;

class DismissLoadingRunnable implements Runnable {
    final RetryRequestRunnable parent;

    DismissLoadingRunnable(RetryRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.processDialog.dismiss();
    }
}
