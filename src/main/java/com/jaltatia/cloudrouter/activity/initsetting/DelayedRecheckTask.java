/*
 * Runs once a WAN port switch has succeeded and the router's wait time has passed. It closes that
 * switch's loading dialog and starts WAN detection again.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

/**
 * 等待后关闭加载框并重新检测
 */
class DelayedRecheckTask implements Runnable {
    final PortSwitchResult portResult;

    DelayedRecheckTask(PortSwitchResult portResult) {
        this.portResult = portResult;
    }

    @Override
    public void run() {
        portResult.task.owner.dismissDialog(portResult.task.loadingDialog);
        portResult.task.owner.detectWan();
    }
}
