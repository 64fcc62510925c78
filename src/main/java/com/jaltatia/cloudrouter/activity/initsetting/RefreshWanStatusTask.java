/*
 * Posted one second after protocol detection answers -3; it re-runs showWanStatus to poll the
 * router again.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

class RefreshWanStatusTask implements Runnable {
    final WanStatusResult wanResult;

    RefreshWanStatusTask(final WanStatusResult wanResult) {
        this.wanResult = wanResult;
    }

    @Override
    public void run() {
        wanResult.task.owner.showWanStatus();
    }
}
