/*
 * Runs off the UI thread. It first posts the progress dialog to the UI thread, then makes the
 * blocking PPPoE call, then posts ShowResultTask with the returned code.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RouterProtocolPppoeBean;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class SaveTask implements Runnable {

    final SaveClickListener clickListener;
    final ProcessDialog progressDialog;
    final RouterProtocolPppoeBean bean;
    final SingleInstanceDialog confirmDialog;

    SaveTask(SaveClickListener clickListener, ProcessDialog progressDialog, RouterProtocolPppoeBean bean, SingleInstanceDialog confirmDialog) {
        this.clickListener = clickListener;
        this.progressDialog = progressDialog;
        this.bean = bean;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void run() {
        clickListener.activity.activity.runOnUiThread(new ShowDialogTask(this));
        // The rate is read from the row tag when the task runs, so a rerun from the confirm dialog
        // sends whatever the tag holds at that moment. wanIndex == 1 marks the second WAN.
        int res = RouterSettingsApi.setPppoeWanConfig(Integer.parseInt(clickListener.activity.wanRateItem.getTag().toString()), bean, clickListener.activity.wanIndex == 1);
        clickListener.activity.activity.runOnUiThread(new ShowResultTask(this, res));
    }
}
