/*
 * Posted for -20651 and -20675 replies; it hides the passthrough progress dialog on the UI thread
 * if showProgression was set.
 */
package com.jaltatia.cloudrouter.api;

/**
 * 云端用户退出登录的处理逻辑
 */
class DismissProgressOnLogout implements Runnable {
    final PassThroughRequestRunnable parent;

    DismissProgressOnLogout(PassThroughRequestRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        if (parent.parent.showProgression) {
            parent.processDialog.dismiss();
        }
    }
}
