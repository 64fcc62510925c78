/*
 * Applies a chosen WAN port and rate for the owning settings page and reports the outcome on the
 * UI thread. run() shows the owner's progress dialog and calls setWanPortAndRate with the flag for
 * the second WAN. It then posts the result handling: on success it records the port, updates the
 * port row and tip text, and closes the dialogs two seconds later.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.os.Handler;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class WanPortSwitchTask implements Runnable {

    final String portName;
    final int rate;
    final RouterNetSettingsActivity owner;
    final ProcessDialog dialog;
    /**
     * Shown when the router returns -1.
     */
    final SingleInstanceDialog retryDialog;

    WanPortSwitchTask(RouterNetSettingsActivity owner, ProcessDialog dialog,
                            String portName, int rate, SingleInstanceDialog retryDialog) {
        this.owner = owner;
        this.dialog = dialog;
        this.portName = portName;
        this.rate = rate;
        this.retryDialog = retryDialog;
    }

    @Override
    public void run() {
        owner.showDialog(dialog);
        final int result = RouterSettingsApi.setWanPortAndRate(portName,
                rate, owner.wanIndex == 1);
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    owner.selectedWanPort = portName;
                    owner.wanPortItem.setRightText(owner.wanPortMap.getPorts().get(owner.selectedWanPort));
                    String other = "";
                    // Joins the labels of every port except the selected one with "、"; with ports
                    // A (selected), B and C the tip names B、C.
                    for (String port : owner.wanPortMap.getPorts().keySet()) {
                        if (!port.equals(owner.selectedWanPort)) {
                            other += other == "" ? owner.wanPortMap.getPorts().get(port)
                                    : "、" + owner.wanPortMap.getPorts().get(port);
                        }
                    }
                    owner.wanPortTipsView.setText("此时" + other + "作为LAN1口");
                    // This no-argument Handler is created inside runOnUiThread, so it posts to the
                    // UI thread's looper; after 2000 ms the port dialog and progress close and the
                    // saved result shows.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            owner.portDialog.dismiss();
                            owner.dismissDialog(dialog);
                            owner.showSavedResult();
                        }
                    }, 2000);
                } else if (result == -1) {
                    owner.dismissDialog(dialog);
                    retryDialog.show();
                } else {
                    owner.dismissDialog(dialog);
                    MainApplication.showCustomDialog(owner.activity, result);
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                }
            }
        });
    }
}
