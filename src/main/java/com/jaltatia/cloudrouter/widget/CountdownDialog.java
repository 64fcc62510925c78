/*
 * Shows a non-cancelable dialog that counts down once a second from the given number of seconds,
 * writing the remaining count into the content view (for example "59s"), and calls the listener
 * when it reaches zero. The countdown starts in the constructor, not on show, and its pending tick
 * is removed when the dialog stops.
 */
package com.jaltatia.cloudrouter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;

public class CountdownDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;

    private int countdownSeconds = 70;
    private int intervalMillis = 1000;


    private Handler handler = new Handler();
    private CountdownListener listener;

    public CountdownDialog(Context context, int countdownSeconds) {
        super(context, R.style.custom_dialog);
        this.countdownSeconds = countdownSeconds;
        setContentView(R.layout.dialog_dfs);

        initViews();

        setCancelable(false);

        // The first tick runs one interval after construction; with 60 seconds, the first text
        // shown is 59s.
        handler.postDelayed(countdownRunnable, intervalMillis);
    }


    protected void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_dfs_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_dfs_content);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                countdownSeconds--;
                contentView.setText(countdownSeconds + "s");

                // At zero the runnable is not reposted. With a starting value of 0, the first tick
                // shows -1s and finishes at once.
                if (countdownSeconds <= 0) {
                    if (listener != null) {
                        listener.onCountdownFinished();
                    }
                } else {
                    handler.postDelayed(this, intervalMillis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onStop(){
        super.onStop();
        // Removes the pending tick so the count stops with the dialog.
        handler.removeCallbacks(countdownRunnable);
        handler = null;
    }

    /**
     * Called once, on the thread the dialog was constructed on; the countdown does not dismiss the
     * dialog itself.
     */
    public interface CountdownListener {
        void onCountdownFinished();

    }

}
