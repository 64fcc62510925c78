/*
 * Handles the current-WAN-port query on the UI thread, then continues the same path InitLoadResult
 * takes when port selection is hidden. On success it stores the router's wan_port key, shows that
 * port's description and lists the other ports in the LAN1 text before the bridge checks and
 * detectWan. On failure it shows the retry dialog whose confirm action loadInit set to the
 * InitLoadTask.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

/**
 * 显示当前WAN口，然后继续检测上网方式
 */
class WanPortResult implements Runnable {
    final FetchWanPortTask fetchTask;
    final int code;

    WanPortResult(final FetchWanPortTask fetchTask, final int code) {
        this.fetchTask = fetchTask;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            fetchTask.initResult.task.owner.currentPort = fetchTask.initResult.task.owner.routerComm2.getSlpStringValue("protocol", "wan", "wan_port").getStringValue().toString();
            fetchTask.initResult.task.owner.currentPortText.setText(fetchTask.initResult.task.owner.wanPortMap.getPorts().get(fetchTask.initResult.task.owner.currentPort));
            String remaining = "";
            for (String key : fetchTask.initResult.task.owner.wanPortMap.getPorts().keySet()) {
                if (!key.equals(fetchTask.initResult.task.owner.currentPort)) {
                    remaining += remaining =="" ? fetchTask.initResult.task.owner.wanPortMap.getPorts()
                            .get(key) : ("、" + fetchTask.initResult.task.owner.wanPortMap.getPorts().get(key));
                }
            }
            fetchTask.initResult.task.owner.portHitsText.setText("此时" + remaining + "作为LAN1口");
            // Only the cloud spec path stops on a bridge dialog; a bridgeStatus of -1, or the
            // module spec, goes straight to detectWan.
            if (fetchTask.initResult.task.useCloudSpec) {
                if (fetchTask.initResult.task.owner.bridgeStatus == 0) {
                    fetchTask.initResult.task.owner.showElinkDhcpDialog();
                    return;
                }

                if (fetchTask.initResult.task.owner.bridgeStatus == 1) {
                    fetchTask.initResult.task.owner.showElinkBridgeDialog();
                    return;
                }
            }
            fetchTask.initResult.task.owner.detectWan();
        } else {
            fetchTask.initResult.task.dialog.show();
        }
    }
}
