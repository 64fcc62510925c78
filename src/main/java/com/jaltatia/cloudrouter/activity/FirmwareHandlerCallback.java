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
    final CloudCheckFwVersionActivity this$0;
    private int retries;

    FirmwareHandlerCallback(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this$0.errorView.hide();
                this$0.showFirmwareInfo(this$0.firmware.sw_version);
                break;
            case 1:
                this$0.currentState = 0;
                this$0.loadingView.stopLoading();
                if (this$0.firmware == null) {
                    this$0.errorView.show();
                } else {
                    ToastUtil.showErrorToast(CommonUtils.getErrorMessage(msg.arg1));
                }
                break;
            case 2:
                if (msg.arg1 == 4) {
                    retries = 0;
                    this$0.requestFirmwareLog();
                } else if ((msg.arg1 == 2 || msg.arg1 == 3) && retries < 20) {
                    retries++;
                    this$0.handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    retries = 0;
                    this$0.currentState = 0;
                    ToastUtil.showErrorToast(msg.arg1 == 0 ? R.string.device_update_firmware_refresh_fw_failed
                            : R.string.device_update_firmware_refresh_fw_timeout);
                }
                break;
            case 3:
                this$0.requestUpdateStatus();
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
        if (newest.version == null || newest.version.isEmpty()
                || newest.version.equals(this$0.currentVersionItem.getTag())) {
            this$0.currentState = 2;
            MainApplication.updateIndicator(false, "newFirmware");
            ToastUtil.showToast(R.string.device_update_firmware_newest_fw);
            return;
        }
        this$0.currentState = 3;
        MainApplication.updateIndicator(true, "newFirmware");
        this$0.newVersionItem.setRightText(newest.version);
        this$0.releaseLogText.setText(this$0.formatReleaseNote(newest.release_log));
        this$0.newVersionLayout.setVisibility(View.VISIBLE);
        this$0.updateButton.setVisibility(View.VISIBLE);
        this$0.updateNoticeLayout.setVisibility(View.VISIBLE);
    }
}
