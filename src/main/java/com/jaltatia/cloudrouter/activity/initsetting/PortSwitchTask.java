/*
 * Switches the router's WAN port on the executor and posts the code to the UI thread as a
 * PortSwitchResult. onPortSelected creates it and also sets it as retryDialog's confirm action.
 * The loading dialog shown here is closed by PortSwitchResult on failure, or by DelayedRecheckTask
 * on success.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

/**
 * 切换WAN口
 */
class PortSwitchTask implements Runnable {
    final SettingWanModeActivity owner;
    final ProcessDialog loadingDialog;
    final String port;
    final SingleInstanceDialog retryDialog;

    PortSwitchTask(SettingWanModeActivity owner, final ProcessDialog loadingDialog,
                   final String port, final SingleInstanceDialog retryDialog) {
        this.owner = owner;
        this.loadingDialog = loadingDialog;
        this.port = port;
        this.retryDialog = retryDialog;
    }

    @Override
    public void run() {
        owner.showDialog(loadingDialog);
        final int result = RouterSettingsApi.setWanPort(port);
        owner.activity.runOnUiThread(new PortSwitchResult(this, result));
    }
}
