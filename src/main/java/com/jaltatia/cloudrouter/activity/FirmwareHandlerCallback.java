/*
 * The API callbacks post numbered messages to the activity's handler, and this callback updates
 * the views and currentState from them. Status polling loops through here: message 3 calls
 * requestUpdateStatus, and each status answer, handled as message 2, may schedule another 3 until
 * the check ends or the retries run out.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.Firmware;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Runs the firmware check on the main thread: 0 shows the running version; 1 shows a failed
 * request (arg1 the error code); 2 handles the check's action_status (4 done, 2 or 3 still
 * checking: asked again after a second, at most 20 times; 0 failed, 5 timed out); 3 asks the
 * state again; 4 compares the newest firmware (obj) with the running one.
 */
class FirmwareHandlerCallback implements Handler.Callback {
    final CloudCheckFwVersionActivity activity;
    /**
     * Counts the status re-asks of the current check. It is kept across messages and reset to 0
     * whenever a check ends, in any of its outcomes.
     */
    private int retries;

    FirmwareHandlerCallback(CloudCheckFwVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.errorView.hide();
                activity.showFirmwareInfo(activity.firmware.sw_version);
                break;
            case 1:
                // Any failed request ends a check under way, and currentState goes back to 0, as
                // it does when a check fails.
                activity.currentState = 0;
                activity.loadingView.stopLoading();
                // If the running firmware has not been read yet there is nothing to show, so the
                // full error page takes its place. Otherwise the shown details stay and only a
                // toast appears.
                if (activity.firmware == null) {
                    activity.errorView.showErrorMessage(activity, CommonUtils.getErrorMessage(msg.arg1));
                    activity.errorView.show();
                } else {
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(msg.arg1));
                }
                break;
            case 2:
                if (msg.arg1 == 4) {
                    retries = 0;
                    activity.requestFirmwareLog();
                } else if ((msg.arg1 == 2 || msg.arg1 == 3) && retries < 20) {
                    retries++;
                    activity.handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    retries = 0;
                    activity.currentState = 0;
                    ToastUtil.showErrorToast(msg.arg1 == 0 ? R.string.device_update_firmware_refresh_fw_failed
                            : R.string.device_update_firmware_refresh_fw_timeout);
                }
                break;
            case 3:
                activity.requestUpdateStatus();
                break;
            case 4:
                showNewestFirmware((Firmware) msg.obj);
                break;
            default:
                return false;
        }
        return true;
    }

    private void showNewestFirmware(Firmware newest) {
        // The firmware counts as up to date when the newest version is missing, empty or equal to
        // the tag of the current version row. In that case the firmware mark is cleared.
        if (newest.version == null || newest.version.isEmpty()
                || newest.version.equals(activity.currentVersionItem.getTag())) {
            activity.currentState = 2;
            MainApplication.updateIndicator(false, "newFirmware");
            ToastUtil.showToast(R.string.device_update_firmware_newest_fw);
            return;
        }
        // Otherwise state 3 means a newer firmware exists. The mark is raised, and its version,
        // formatted release log, update button and notice are shown.
        activity.currentState = 3;
        MainApplication.updateIndicator(true, "newFirmware");
        activity.newVersionItem.setRightText(newest.version);
        activity.releaseLogText.setText(activity.formatReleaseNote(newest.release_log));
        activity.newVersionLayout.setVisibility(View.VISIBLE);
        activity.updateButton.setVisibility(View.VISIBLE);
        activity.updateNoticeLayout.setVisibility(View.VISIBLE);
    }
}
