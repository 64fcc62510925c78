/*
 * Shows a non-cancelable, centered progress dialog with a spinning image and, in some layouts, a
 * message line. Three factories pick the style and layout and keep the creating activity. show and
 * dismiss do nothing without that activity, and show also does nothing while the activity is
 * finishing or the dialog is already showing. showWithRefresh starts a Timer whose task reads
 * MarketService.getProgressText every 300 ms and passes it to setMessage(String), which moves to
 * the UI thread. stopRefresh dismisses the dialog and stops that timer.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.service.MarketService;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度条对话框
 */
public class ProcessDialog extends Dialog {

    /**
     * Set on the UI thread by showWithRefresh and read by stopRefresh; null until a refreshed
     * show.
     */
    RefreshTimerTask refreshTask;

    /**
     * Used by show, dismiss and setMessage(String); each factory sets it right after construction.
     */
    private Activity activity;

    private ProcessDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static ProcessDialog create(Activity activity) {
        return createWithTextOption(activity, false);
    }

    /**
     * hasText picks both the style and the layout: dialog_process for text,
     * dialog_process_without_text otherwise.
     */
    public static ProcessDialog createWithTextOption(Activity activity, boolean hasText) {

        ProcessDialog dialog;
        if(hasText) {
            dialog = new ProcessDialog(activity, R.style.custom_progress_dialog);
        } else {
            dialog = new ProcessDialog(activity, R.style.custom_progress_dialog_without_text);
        }
        dialog.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        if (hasText) {
            view = inflater.inflate(R.layout.dialog_process, null);
        } else {
            view = inflater.inflate(R.layout.dialog_process_without_text, null);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Always uses the text style. With hasText, the text layout gets a fixed width from
     * R.dimen.dialog_width; otherwise the no-text layout replaces it at content width.
     */
    public static ProcessDialog createWithWidth(Activity activity, boolean hasText){
        ProcessDialog dialog =  new ProcessDialog(activity, R.style.custom_progress_dialog);
        dialog.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_process, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (hasText) {
            int width = (int) activity.getResources().getDimension(R.dimen.dialog_width);
            layoutParams.width = width;
        } else {
            view = inflater.inflate(R.layout.dialog_process_without_text, null);
        }

        dialog.setContentView(view, layoutParams);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Like createWithTextOption, except the text variant inflates dialog_process_with_text and the
     * text style is used in both cases.
     */
    public static ProcessDialog createWithText(Activity activity, boolean hasText){
        ProcessDialog dialog =  new ProcessDialog(activity, R.style.custom_progress_dialog);
        dialog.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view;
        if (hasText) {
            view = inflater.inflate(R.layout.dialog_process_with_text, null);
        } else {
            view = inflater.inflate(R.layout.dialog_process_without_text, null);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(view, layoutParams);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Unlike the String overload, this does not post to the UI thread, so it must be called there.
     * It logs the resulting text, or the placeholder when the layout has no message view.
     */
    public ProcessDialog setMessage(int strId) {
        String info = "Msg is null";
        TextView tv = (TextView) findViewById(R.id.tv_process_dialog_msg);
        if (tv != null) {
            tv.setText(strId);
            info = tv.getText().toString();
        }

        LogUtil.verboseWithTag("Dialog", info);
        return this;
    }

    public ProcessDialog setMessage(final String msg){
       // Posts to the UI thread because the refresh task calls this from the Timer's background
       // thread; runOnUiThread runs at once when already on the UI thread.
       this.activity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               TextView tv = (TextView) findViewById(R.id.tv_process_dialog_msg);
               if(tv != null) {
                   tv.setText(msg);
                   LogUtil.verboseWithTag("Dialog", tv.getText().toString());
               }
           }
       });
        return this;
    }

    public void stopRefresh(){
        // Dismisses first, then cancels the Timer, which discards any further scheduled runs, and
        // the task itself.
        dismiss();
        if(refreshTask!=null){
            refreshTask.cancelTimer();
            refreshTask.cancel();
        }
    }


    public void showWithRefresh(final MarketService service) {
        // Calls Dialog.show directly, skipping this class's show override and its checks on the
        // activity and on an already showing dialog.
        super.show();

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView ivDialog = (ImageView) findViewById(R.id.iv_process_dialog_img);
                Animation a = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
                ivDialog.startAnimation(a);
                // Each call creates a new Timer with its own thread and overwrites refreshTask.
                Timer refreshTimer = new Timer();
                refreshTask = new RefreshTimerTask(refreshTimer, service);
                // The first read comes after 100 ms, then one every 300 ms at fixed delay until
                // cancelled.
                refreshTimer.schedule(refreshTask, 100, 300);
            }
        });
    }

    /**
     * Keeps its Timer so stopRefresh can cancel the whole timer, not just this task.
     */
    public class RefreshTimerTask extends TimerTask{
        private Timer timer;
        private MarketService service;

        public RefreshTimerTask(Timer timer, MarketService service){
            this.timer = timer;
            this.service = service;
            LogUtil.debug("RefreshMessageTimeTask");

        }

        public void cancelTimer(){
            this.timer.cancel();
        }

        @Override
        public void run() {
            // A null service only logs, so the timer keeps running without changing the message.
            if(service != null) {
                LogUtil.debug("TimerTask");
                setMessage(service.getProgressText());
            }else {
                LogUtil.info("mService is null");
            }
        }
    }

    @Override
    public void dismiss() {
        // Without an activity nothing is dismissed. The isShowing check keeps repeated calls, such
        // as stopRefresh after a plain dismiss, from reaching Dialog.dismiss.
        if (activity == null) {
            return;
        }

        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (activity == null || isShowing()) {
            return;
        }

        // Adding a window for a finishing activity can fail with a bad token error, so showing is
        // skipped.
        if (activity.isFinishing()) {
            return;
        }

        super.show();
        // The spinner animation is restarted on each show, so it runs again after a dismiss and
        // show.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView ivDialog = (ImageView) findViewById(R.id.iv_process_dialog_img);
                Animation a = AnimationUtils.loadAnimation(MainApplication.getAppContext(), R.anim.round_loading);
                ivDialog.startAnimation(a);
            }
        });
    }

}
