package com.jaltatia.cloudrouter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.util.LogUtil;

/**
 * Feedback replies: while it runs (the settings screens start it under a cloud login and stop it
 * when they leave the foreground), asks the cloud every minute how many feedback replies are
 * unread ("checkUnreadFeedback") and turns the feedback badge on when there is any.
 */
public class FeedbackService extends Service {

    private static final long POLL_INTERVAL_MILLIS = 60000L;

    private Thread pollThread;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                checkUnreadFeedback();
                try {
                    Thread.sleep(POLL_INTERVAL_MILLIS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

    private void checkUnreadFeedback() {
        int ec = CloudApi.getUnreadFeedbackCount("WirelessRouter_AndroidPhone");
        if (ec != 0) {
            LogUtil.debugWithTag(FeedbackService.class.getName(), "checkUnreadFeedback return " + ec);
            return;
        }
        int unread = MainApplication.getRouterComm().getCloudIntValue("checkUnreadFeedback", "unread").getIntValue();
        if (unread > 0) {
            MainApplication.updateIndicator(true, "newFeedback");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while polling keeps the running thread.
        if (pollThread == null) {
            pollThread = new Thread(pollRunnable);
            pollThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
        super.onDestroy();
    }
}
