/*
 * Handles, on the UI thread, the result code of asking one extender to report its firmware
 * version. A result of 0 starts status polling for that position. A result of -1, or any other
 * code, reports the error and closes the check dialog if this is the last extender.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class CheckWifiSonStatusResultTask implements Runnable {

    final CheckWifiSonStatusTask task;
    final int resultCode;

    CheckWifiSonStatusResultTask(CheckWifiSonStatusTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            // Starts the FetchExtFwVersionTask polling chain for this position.
            task.activity.fetchExtFwVersion(task.position);
        } else if (resultCode == -1) {
            ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
            task.activity.dismissCheckDialog(task.position);
        } else {
            task.activity.dismissCheckDialog(task.position);
            MainApplication.showCustomDialog(task.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
