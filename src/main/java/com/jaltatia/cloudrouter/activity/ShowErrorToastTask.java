/*
 * Holds the details of one failed device request. When run, it turns errorCode into a text through
 * CommonUtils.getErrorMessage and shows that text as an error toast.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Shows the error of a request about one device as a toast.
 */
class ShowErrorToastTask implements Runnable {
    final CloudBindDeviceListViewActivity activity;
    final String deviceAlias;
    final String deviceId;
    final int errorCode;

    ShowErrorToastTask(CloudBindDeviceListViewActivity activity, String deviceAlias, String deviceId, int errorCode) {
        this.activity = activity;
        this.deviceAlias = deviceAlias;
        this.deviceId = deviceId;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // The message depends only on the code, so the same code gives the same text for any
        // device.
        ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
    }
}
