/*
 * Applies the outcome of a request about one cloud device to the bound-device list. deviceId and
 * deviceAlias are stored but never read by run.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * A request about one device has ended: an updated status redraws the list, an error is shown.
 */
class DeviceStatusTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;
    final String deviceId;
    final String deviceAlias;
    final int errorCode;
    final boolean isStatusUpdated;

    DeviceStatusTask(CloudBindDeviceListViewActivity activity, String deviceId, String deviceAlias, int errorCode,
            boolean isStatusUpdated) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.deviceAlias = deviceAlias;
        this.errorCode = errorCode;
        this.isStatusUpdated = isStatusUpdated;
    }

    @Override
    public void run() {
        // An error wins: with a nonzero code the list is not redrawn even when isStatusUpdated is
        // true.
        if (errorCode != 0) {
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
        } else if (isStatusUpdated) {
            activity.refreshList();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
