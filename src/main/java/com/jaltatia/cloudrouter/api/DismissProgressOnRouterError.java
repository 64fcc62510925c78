/*
 * Posted for -20001, -20501, -20506 and -20507 replies; it hides the passthrough progress dialog
 * on the UI thread if showProgression was set.
 */
package com.jaltatia.cloudrouter.api;

/**
 * 路由器被重置或者解绑了
 */
class DismissProgressOnRouterError implements Runnable {
    final PassThroughRequestRunnable parent;

    DismissProgressOnRouterError(PassThroughRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.parent.showProgression) {
            parent.processDialog.dismiss();
        }
    }
}
