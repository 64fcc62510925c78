/*
 * Builds, on the UI thread, the progress dialog and the two error dialogs for one cloud
 * passthrough request, then passes them and itself to a PassThroughRequestRunnable that runs on
 * the shared thread pool. Its final fields hold the arguments from
 * CloudRequestHelper.passThroughWithDialog, and the worker reads them back through its parent
 * reference. The retry buttons queue that same worker instance again, so a retry reuses the same
 * dialogs and request data. The exit buttons restart the app through AppUtil.restartInitAppType8.
 */
package com.jaltatia.cloudrouter.api;

import android.app.Activity;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.entrysection.LocalDeviceActivity;
import com.jaltatia.cloudrouter.entity.CloudRequstHashMap;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

final class CloudRequestDialogRunnable implements Runnable {
    final Activity activity;
    final String message;
    final boolean showProgression;
    final CloudRequstHashMap requestData;
    final String urlToPassthrough;
    final ResultCallback resultCallback;

    CloudRequestDialogRunnable(Activity activity, String message, boolean showProgression, CloudRequstHashMap requestData, String urlToPassthrough, ResultCallback resultCallback) {
        this.activity = activity;
        this.message = message;
        this.showProgression = showProgression;
        this.requestData = requestData;
        this.urlToPassthrough = urlToPassthrough;
        this.resultCallback = resultCallback;
    }

    /**
     * Must run on the UI thread because it constructs dialogs; passThroughWithDialog posts it with
     * runOnUiThread.
     */
    @Override
    public void run() {

        //带选择按钮的错误弹框
        final WarningDialog warningDialog = new WarningDialog(activity);
        warningDialog.getLeftButton().setText(R.string.common_exit);
        warningDialog.getRightButton().setText(R.string.common_try_again);
        warningDialog.getMiddleButton().setText(R.string.common_exit);
        //单按钮错误弹框
        final SingleInstanceDialog dialog = new SingleInstanceDialog(activity);
        //请求进度弹框
        final ProcessDialog processDialog = ProcessDialog.create(activity);
        processDialog.setCancelable(false);
        if (message != null) {
            processDialog.setMessage(message);
        }

        // Created before the listeners below so that the retry handlers can capture it; one
        // instance serves the first attempt and every retry.
        final Runnable runnable = new PassThroughRequestRunnable(this, processDialog, warningDialog, dialog);

        //cloud出错弹框的处理
        dialog.setCancelable(false);
        dialog.setTitleText(R.string.dialog_activity_title);
        dialog.setButtonMode(1);
        dialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // From LocalDeviceActivity the cloud error dialog only closes; from any other
                // activity the app is restarted.
                if (!(activity instanceof LocalDeviceActivity)) {
                    AppUtil.restartInitAppType8(activity);
                }

            }
        });
        dialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LazyCachedThreadPool.getExecutor().execute(runnable);
                dialog.dismiss();
            }
        });
        //带选择按钮弹框的处理逻辑
        warningDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View v) {
                // The left (exit) button restarts the app, and any other button routed here queues
                // the request again; the dialog is dismissed in both cases.
                if (v.getId() == warningDialog.getLeftButton().getId()) {
                    AppUtil.restartInitAppType8(activity);
                } else {
                    LazyCachedThreadPool.getExecutor().execute(runnable);
                }
                warningDialog.dismiss();
            }
        });
        // The middle button, also labelled exit, has its own listener, which dismisses the dialog
        // and restarts just as the left button does.
        warningDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                AppUtil.restartInitAppType8(activity);
            }
        });
        // First attempt. It runs off the UI thread, and the worker posts its dialog changes back
        // with runOnUiThread.
        LazyCachedThreadPool.getExecutor().execute(runnable);

    }
}
