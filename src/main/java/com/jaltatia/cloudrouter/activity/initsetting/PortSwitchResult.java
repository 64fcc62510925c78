/*
 * Applies a WAN port switch result on the UI thread. On success it updates the port labels and,
 * after the router's reported wait time, hands off to DelayedRecheckTask. Failures close the
 * loading dialog and choose a response by code.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.os.Handler;

import com.jaltatia.cloudrouter.MainApplication;

/**
 * 处理切换WAN口的结果
 */
class PortSwitchResult implements Runnable {
    final PortSwitchTask task;
    final int result;

    PortSwitchResult(final PortSwitchTask task, final int result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (result == 0) {
            // wait_time is read in seconds and turned into milliseconds below: 30 delays the
            // recheck by 30000 ms, with the loading dialog still open.
            int interval = MainApplication.getRouterComm().getSlpIntValue("protocol", "null", "wait_time")
                    .getIntValue();
            task.owner.currentPort = task.port;
            task.owner.currentPortText.setText(task.owner.wanPortMap.getPorts().get(task.owner.currentPort));
            String remaining = "";
            // Joins the descriptions of every port except the new current one with 、 in the map's
            // iteration order; with three ports and the second selected, remaining becomes
            // desc1、desc3.
            for (String key : task.owner.wanPortMap.getPorts().keySet()) {
                if (!key.equals(task.owner.currentPort)) {
                    remaining += remaining == "" ? task.owner.wanPortMap.getPorts()
                            .get(key) : ("、" + task.owner.wanPortMap.getPorts().get(key));
                }
            }
            task.owner.portHitsText.setText("此时" + remaining + "作为LAN1口");
            task.owner.portDialog.dismiss();
            // This Handler is created on the UI thread, so the delayed recheck runs there too.
            new Handler().postDelayed(new DelayedRecheckTask(this), interval * 1000);
        } else if (result == -1) {
            task.owner.dismissDialog(task.loadingDialog);
            task.retryDialog.show();
        } else if (result == -40401) {
            task.owner.dismissDialog(task.loadingDialog);
            task.owner.initLayout();
        } else {
            task.owner.dismissDialog(task.loadingDialog);
            MainApplication.showCustomDialog(task.owner.activity, result);
        }
    }
}
