/*
 * On the UI thread, it hides the loading dialog when showDialog is set and then always shows the
 * retry dialog, whose retry button reruns the request.
 */
package com.jaltatia.cloudrouter.api;

class ShowRetryErrorRunnable implements Runnable {
    final RetryRequestRunnable parent;

    ShowRetryErrorRunnable(RetryRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.parent.showDialog) {
            parent.processDialog.dismiss();
        }
        parent.dialog.show();
    }
}
