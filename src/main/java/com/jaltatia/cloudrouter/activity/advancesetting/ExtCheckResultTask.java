/*
 * Interprets one extender upgrade status poll on the UI thread and decides whether to poll again,
 * finish or fail. Statuses 0 to 4 update the dialog text and queue a fresh CheckExtUpdateTask with
 * no delay. Status 5 marks the row up to date. Status 6, and any other status, closes the dialog
 * with a toast. Except on result -1, every path reaches checkLastAndUpdate, which may start the
 * host upgrade once the last extender is done.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

class ExtCheckResultTask implements Runnable {

    final CheckExtUpdateTask task;
    final int resultCode;

    ExtCheckResultTask(CheckExtUpdateTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {

        if (resultCode == 0) {
            // A result of 0 means the query answered; the status itself is then read back from the
            // router communication object.
            int status = MainApplication.getRouterComm().getSlpIntValue("hyfi", "upgrade_ext_status", "status").getIntValue();
            // statuses 0 to 4 are still in progress and are polled again
            switch (status) {
                case 0:
                    task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_idle);
                    task.activity.checkExtUpdate(task.position, task.flag);
                    return;
                case 1:
                    task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_ready_to_download);
                    task.activity.checkExtUpdate(task.position, task.flag);
                    return;
                case 2:
                    task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_begin_download);
                    task.activity.checkExtUpdate(task.position, task.flag);
                    return;
                case 3:
                    task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_ready_to_update);
                    task.activity.checkExtUpdate(task.position, task.flag);
                    return;
                case 4:
                    task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_updating);
                    task.activity.checkExtUpdate(task.position, task.flag);
                    return;
                case 5:
                    task.activity.updateDialog.setMessage(R.string.app_settings_update_wifi_son_ext_check_updated);
                    task.activity.updateDialog.dismiss();
                    // Row status 0 marks the extender as done; setItemStatus adds one to the
                    // position to skip the host row.
                    task.activity.setItemStatus(task.position, 0);
                    ToastUtil.showErrorToast(R.string.device_update_firmware_success);
                    // Reloads the extender list without triggering another check, then lets the
                    // host upgrade start if this was the last extender.
                    task.activity.loadHostList(false);
                    task.activity.checkLastAndUpdate(task.flag, task.position);
                    boolean needUpdate = false;
                    // The new-firmware badge is cleared only when no row still has status 1, the
                    // status that startUpdateAll picks up for upgrading.
                    for (int i = 0, len = task.activity.fwAdapter.getWifiSonList().size(); i < len; i++) {
                        if (task.activity.fwAdapter.getWifiSonList().get(i).updateStatus == 1) {
                            needUpdate = true;
                            break;
                        }
                    }
                    if (!needUpdate) {
                        MainApplication.updateIndicator(false, "newFirmware");
                    }

                    // Returns here because checkLastAndUpdate already ran above; falling through
                    // to the end would call it a second time.
                    return;
                case 6:
                    // A timeout leaves the row status as it is and falls through to
                    // checkLastAndUpdate.
                    task.activity.updateDialog.setMessage(R.string.device_update_firmware_timeout);
                    task.activity.updateDialog.dismiss();
                    ToastUtil.showErrorToast(R.string.device_update_firmware_timeout);
                    break;
                default:
                    task.activity.updateDialog.dismiss();
                    ToastUtil.showErrorToast(R.string.device_update_firmware_fail);
                    // Any other status counts as a failure and puts the row back to 1, so it can
                    // be upgraded again.
                    task.activity.setItemStatus(task.position, 1);
                    break;

            }
        } else if (resultCode == -1) {
            // Returns before checkLastAndUpdate, so the host upgrade waits; confirming the retry
            // dialog reruns the same CheckExtUpdateTask.
            task.activity.updateDialog.dismiss();
            task.dialog.show();
            task.activity.setItemStatus(task.position, 1);
            return;
        } else {
            task.activity.updateDialog.dismiss();
            MainApplication.showCustomDialog(task.activity, resultCode);
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(resultCode));
            task.activity.loadingView.stopLoading(task.activity);
            task.activity.setItemStatus(task.position, 1);
        }
        task.activity.checkLastAndUpdate(task.flag, task.position);
    }
}
