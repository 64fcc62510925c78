/*
 * Performs one signed GET on a pool thread and reacts to the parsed error code. When showDialog is
 * set, it shows and hides the loading dialog through UI-thread runnables. The reply goes to
 * resultCallback.onSuccess unless error_code is -40401 with one of the listed data.code values.
 * Every TPException, whether from the network or thrown here, ends in the retry dialog, and
 * resultCallback.onError is never called.
 */
package com.jaltatia.cloudrouter.api;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.ErrorCodeRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.net.NetworkClient;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

class RetryRequestRunnable implements Runnable {
    final RetryDialogRunnable parent;
    final ProcessDialog processDialog;
    final SingleInstanceDialog dialog;

    RetryRequestRunnable(RetryDialogRunnable thiz, ProcessDialog processDialog, SingleInstanceDialog dialog) {
        this.parent = thiz;
        this.processDialog = processDialog;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        ErrorCodeRsp errorCodeRsp;
        String result;
        if (parent.showDialog) {
            parent.activity.runOnUiThread(new ShowLoadingRunnable(this));
        }
        try {
            result = NetworkClient.get(parent.url, parent.sign);
            errorCodeRsp = JsonUtils.parseErrorCodeRsp(result);
            // Loading is dismissed right after parsing, before any branch; if the GET itself
            // throws, ShowRetryErrorRunnable does the dismissal instead.
            if (parent.showDialog) {
                parent.activity.runOnUiThread(new DismissLoadingRunnable(this));
            }
            //前一个token失效
            if (errorCodeRsp.error_code == -40401 && (errorCodeRsp.data.code == -40401 || errorCodeRsp.data.code == -40403)) {
                MainApplication.sendStopServiceBroadcast();
                PreferenceHelper.clearRouterAccessToken();
                AppUtil.restartInitAppType10(parent.activity);
                ToastUtil.showErrorToast(R.string.token_time_out_notice);
            } else if (errorCodeRsp.error_code == -40401 && errorCodeRsp.data.code == -40404) {
                // Data codes -40404, -40408 and -40406 become TPExceptions so that they share the
                // retry path below.
                throw new TPException(-40404, "网络连接失败");
            } else if (errorCodeRsp.error_code == -40401 && errorCodeRsp.data.code == -40408) {
                throw new TPException(-40408, "网络连接失败");
            } else if (errorCodeRsp.error_code == -40401 && errorCodeRsp.data.code == -40406) {
                throw new TPException(-40406, "网络连接失败");
            } else {

                // The raw body is passed on, including replies with other nonzero codes.
                parent.resultCallback.onSuccess(result);
            }
        } catch (TPException e) {
            // The dialog title is replaced for these codes and never set back, so later errors on
            // the same dialog keep it.
            if (e.getErrorCode() == -40408 || e.getErrorCode() == -40404) {
                parent.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setTitleText(R.string.error_40404);
                    }
                });
            }
            if (e.getErrorCode() == -40406) {
                parent.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setTitleText(R.string.error_40406);
                    }
                });
            }

            // Posted after the title updates, so the UI thread applies the title first and then
            // shows the dialog.
            parent.activity.runOnUiThread(new ShowRetryErrorRunnable(this));

        }
    }
}
