/*
 * Sets up, on the UI thread, the progress dialog and the single-button retry dialog for a signed
 * cloud GET, then runs a RetryRequestRunnable on the shared pool. Its fields hold the arguments
 * from CloudRequestHelper.requestWithRetryDialog, which the worker reads through its parent
 * reference. One worker instance handles the first attempt and every retry, so all attempts share
 * the same dialogs.
 */
package com.jaltatia.cloudrouter.api;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.LoginAdminActivity;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

final class RetryDialogRunnable implements Runnable {
    final Activity activity;
    final String message;
    final boolean showDialog;
    final String url;
    final String sign;
    final ResultCallback resultCallback;

    RetryDialogRunnable(Activity activity, String message, boolean showDialog, String url, String sign, ResultCallback resultCallback) {
        this.activity = activity;
        this.message = message;
        this.showDialog = showDialog;
        this.url = url;
        this.sign = sign;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        //带进度弹框的弹框
        final ProcessDialog processDialog = ProcessDialog.create(activity);
        processDialog.setCancelable(false);
        if (message != null) {
            processDialog.setMessage(message);
        }
        //错误重试弹框
        final SingleInstanceDialog dialog = new SingleInstanceDialog(activity);
        // Created before the listeners so that the retry button can queue this same instance.
        final Runnable runnable = new RetryRequestRunnable(this, processDialog, dialog);
        //错误重试弹框设置
        dialog.setCancelable(false);
        dialog.setTitleText(R.string.dialog_activity_title);
        dialog.setButtonMode(1);
        dialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // From LoginAdminActivity the dialog just closes; from any other activity the app
                // restarts through restartInitAppType10.
                if (!(activity instanceof LoginAdminActivity)) {
                    AppUtil.restartInitAppType10(activity);
                }

            }
        });
        dialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the request before dismissing. The worker's UI updates are posted, so
                // they run after this click handler returns.
                LazyCachedThreadPool.getExecutor().execute(runnable);
                dialog.dismiss();
            }
        });
        // First attempt, run off the UI thread.
        LazyCachedThreadPool.getExecutor().execute(runnable);

    }
}
