/*
 * Non-cancelable result dialog whose message callers set through getResultText; showThenRun shows
 * it, closes it after a delay and hands an optional follow-up task to a thread pool.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.executor.LazyCachedThreadPool;

import java.util.Timer;
import java.util.TimerTask;

public class RightResultDialog extends Dialog {

    protected TextView resultText;

    public RightResultDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_right_result);
        initViews();
        setCancelable(false);
    }

    private void initViews() {
        resultText = (TextView) findViewById(R.id.tv_right_result);
        ImageView leftView = (ImageView) findViewById(R.id.iv_right_result);
    }

    public TextView getResultText() {
        return resultText;
    }

    /**
     * time is the Timer delay in milliseconds. The task cancels its own Timer so that thread ends
     * after one run, and a non-null runnable goes to the pool rather than running on the timer
     * thread.
     */
    public void showThenRun(int time, final Runnable runnable){
        show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                dismiss();
                if(runnable!=null){
                    LazyCachedThreadPool.getExecutor().execute(runnable);
                }
            }
        },time);
    }
}
