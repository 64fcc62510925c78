/*
 * Runs on the UI thread with the save's result code and always dismisses the progress dialog
 * first. Code 0 copies the saved values into the WAN entries chosen by wanIndex and then leaves,
 * so the caller receives them. Code -1 shows the confirm dialog. Any other code shows an error
 * dialog and a toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class ShowResultTask implements Runnable {

    final SaveTask task;
    final int result;

    ShowResultTask(SaveTask task, int result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.progressDialog.dismiss();
        if (result == 0) {
            if (task.clickListener.activity.wanIndex == 0) {
                // The rate comes from the row tag because the bean does not carry it; the other
                // values come from the saved bean.
                task.clickListener.activity.protocol.wan.wan_rate = Integer.parseInt(task.clickListener.activity.wanRateItem.getTag().toString());
                task.clickListener.activity.protocol.pppoe.mtu = task.bean.mtu;
                task.clickListener.activity.protocol.pppoe.dial_mode = task.bean.dial_mode;
                task.clickListener.activity.protocol.pppoe.conn_mode = task.bean.conn_mode;
                task.clickListener.activity.protocol.pppoe.server = task.bean.server;
                task.clickListener.activity.protocol.pppoe.access = task.bean.access;
            } else {
                task.clickListener.activity.protocol.wan2.wan_rate = Integer.parseInt(task.clickListener.activity.wanRateItem.getTag().toString());
                task.clickListener.activity.protocol.pppoe2.mtu = task.bean.mtu;
                task.clickListener.activity.protocol.pppoe2.dial_mode = task.bean.dial_mode;
                task.clickListener.activity.protocol.pppoe2.conn_mode = task.bean.conn_mode;
                task.clickListener.activity.protocol.pppoe2.server = task.bean.server;
                task.clickListener.activity.protocol.pppoe2.access = task.bean.access;
            }
            // onBackPressed returns the updated protocol bean as RESULT_OK and finishes the
            // activity.
            task.clickListener.activity.onBackPressed();
        } else if (result == -1) {
            // Confirming this dialog reruns the same SaveTask, which posts a new progress dialog
            // and result.
            task.confirmDialog.show();
        } else {
            MainApplication.showCustomDialog(task.clickListener.activity.activity, result);

            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
        }
    }
}
