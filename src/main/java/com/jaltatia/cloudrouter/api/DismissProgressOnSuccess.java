/*
 * Posted before a successful passthrough's callback runs; it hides the progress dialog on the UI
 * thread if showProgression was set.
 */
package com.jaltatia.cloudrouter.api;

class DismissProgressOnSuccess implements Runnable {
    final PassThroughRequestRunnable parent;

    DismissProgressOnSuccess(PassThroughRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.parent.showProgression) {
            parent.processDialog.dismiss();
        }
    }
}
