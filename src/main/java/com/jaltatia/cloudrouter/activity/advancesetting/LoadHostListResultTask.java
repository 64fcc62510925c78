/*
 * Applies the connected-extender query on the UI thread. On 0 it replaces extList and rebuilds the
 * list, on -1 it shows the retry dialog, and otherwise it reports the error.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class LoadHostListResultTask implements Runnable {

    final LoadHostListTask task;
    final int resultCode;

    LoadHostListResultTask(LoadHostListTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            task.activity.extList = RouterSettingsApi.getConnectedExtenderList();
            task.activity.refreshList();
            // When set, clicking the check button starts the firmware check for the host and for
            // every extender just loaded.
            if (task.flag) {
                task.activity.checkUpdateButton.performClick();
            }
        } else if (resultCode == -1) {
            task.dialog.show();
        } else {
            MainApplication.showCustomDialog(task.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
        }
    }
}
