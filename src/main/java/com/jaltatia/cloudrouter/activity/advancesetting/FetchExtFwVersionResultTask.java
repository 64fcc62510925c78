/*
 * Interprets one poll of an extender's firmware version fetch on the UI thread. Status 0 queues
 * FetchExtFwVersionTask again at once and counts the poll in the activity's extRetryCount, which
 * every extender position shares. Status 1 means the version arrived and reloads the host list;
 * status 2 reports a failure. Paths that don't return end in dismissCheckDialog, which acts only
 * for the last position.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class FetchExtFwVersionResultTask implements Runnable {

    final FetchExtFwVersionTask task;
    final int resultCode;

    FetchExtFwVersionResultTask(FetchExtFwVersionTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            int status = MainApplication.getRouterComm().getSlpIntValue("hyfi", "start_get_ext_fw_ver_status", "status").getIntValue();
            switch (status) {
                case 0:
                    // still checking: poll again, at most 60 times
                    if (task.activity.extRetryCount < 60) {
                        task.activity.extRetryCount++;
                        task.activity.fetchExtFwVersion(task.position);
                        return;
                    }
                    // After 60 re-polls the counter is reset and this extender's check stops with
                    // no toast.
                    task.activity.extRetryCount = 0;
                    break;
                case 1:
                    task.activity.extRetryCount = 0;
                    // needUpdateAll turns true only for the last extender, so refreshList shows
                    // the summary once; for example, with 3 extenders only position 2 sets it.
                    task.activity.needUpdateAll = task.position == task.activity.extList.size() - 1;
                    task.activity.dismissCheckDialog(task.position);
                    task.activity.loadHostList(false);
                    return;
                case 2:
                    task.activity.extRetryCount = 0;
                    ToastUtil.showErrorToast(R.string.device_update_firmware_refresh_fw_failed);
                    break;

            }
        } else if (resultCode == -1) {
            ToastUtil.showErrorToast(R.string.wan_link_code_noecho);
        } else {
            task.activity.dismissCheckDialog(task.position);
            MainApplication.showCustomDialog(task.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
            task.activity.loadingView.stopLoading(task.activity);
            return;
        }
        task.activity.dismissCheckDialog(task.position);
    }
}
