/*
 * Turns the protocol detection code into page state on the UI thread. A recognised proto
 * recommends a mode through messageHandler, and -3 keeps polling once a second. Error codes show
 * the no-network view, and most of them also fall back to a default mode.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * 更新WAN状态
 */
class WanStatusResult implements Runnable {
    final WanStatusTask task;
    final int result;

    WanStatusResult(final WanStatusTask task,final int result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // Results that arrive after the activity has finished are dropped.
        if (task.owner.activity == null || task.owner.activity.isFinishing()) {
            return;
        }

        if (result == 0) {
            final int proto = task.owner.routerComm2.getSlpIntValue("network", "null",
                    "proto").getIntValue();
            if (proto != -3) {
                task.owner.wanCheckPending = false;
                task.owner.showNetTypeView();
            }

            // proto 1, 2 and 3 map to the mode with the same number, and 9 maps to mode 6; for
            // example, proto 9 sets recommendMode to 6, and message 2 switches to it.
            switch (proto) {
                case 1:
                case 2:
                case 3:
                    task.owner.recommendMode = proto;
                    task.owner.messageHandler.sendEmptyMessage(2);
                    break;
                case 9:
                    task.owner.recommendMode = 6;
                    task.owner.messageHandler.sendEmptyMessage(2);
                    break;
                case -3:
                    // 仍在检测中，一秒后重新查询
                    task.owner.wanCheckPending = true;
                    task.owner.messageHandler.postDelayed(new RefreshWanStatusTask(this), 1000);
                    break;
                default:
                    // Any other proto sends the no-network message 4 only when the physical or
                    // link status read earlier was 0, or the error code was 4; otherwise the
                    // net-type view stays with the current mode.
                    if (task.phyStatus == 0 ||
                            task.linkStatus == 0 ||
                            task.errorCode == 4) {
                        task.owner.messageHandler.sendEmptyMessage(4);
                    }
            }
        } else if (result == -1) {
            task.owner.wanCheckPending = false;
            task.owner.showNoNet();
        } else {
            task.owner.wanCheckPending = false;
            task.owner.showNoNet();

            if (result == -40401) {
                task.owner.initLayout();
            } else {
                MainApplication.showCustomDialog(task.owner.activity, result);
                task.owner.messageHandler.sendEmptyMessage(1);
            }
        }
    }
}
