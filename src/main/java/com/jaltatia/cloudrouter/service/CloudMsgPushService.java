package com.jaltatia.cloudrouter.service;

import android.content.Intent;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.entity.CloudPushEvent;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Cloud push: while a cloud account is signed in, asks the cloud every few seconds for the push
 * messages of that account ("getPushMsg", each message a JSON text in the field "msg") and hands
 * each one to the BasePushService pipeline, which drops the ones it has already seen. The account
 * comes from the extras extra_token and extra_username, or from the stored sign-in when the
 * service is started without them. It stops on the stop broadcast.
 */
public class CloudMsgPushService extends BasePushService {

    private static final long POLL_INTERVAL_MILLIS = 4000L;

    private volatile String token;
    private volatile String userName;
    private boolean stopped = true;
    private Thread pollThread;
    private ReentrantLock lock;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.debugWithTag(CloudMsgPushService.class.getName(), "start poll thread");
            while (!Thread.currentThread().isInterrupted()) {
                requestPushMsg();
                try {
                    Thread.sleep(POLL_INTERVAL_MILLIS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            LogUtil.debugWithTag(CloudMsgPushService.class.getName(), "poll thread stopped");
        }
    };

    private void requestPushMsg() {
        RouterComm routerComm = MainApplication.getRouterComm();
        routerComm.setCloudStringValue("getPushMsg", "cloudUserName", userName);
        routerComm.setCloudStringValue("getPushMsg", "token", token);
        int ec = routerComm.callCloudMethod("getPushMsg in (cloudUserName (token out (num [list (msg", 5);
        if (ec != 0) {
            LogUtil.debugWithTag(CloudMsgPushService.class.getName(), "getPushMsg return " + ec);
            return;
        }
        int num = routerComm.getCloudNumInstanceForProperty("getPushMsg", "msg");
        for (int i = 0; i < num; i++) {
            String msg = routerComm.getCloudStringValueAt("getPushMsg", "msg", i).getStringValue();
            if (msg == null) {
                continue;
            }
            CloudPushEvent event;
            try {
                event = JsonUtils.parseCloudPushEvent(msg);
            } catch (RuntimeException e) {
                LogUtil.info("unable to parse cloud push msg: " + e.getMessage());
                continue;
            }
            // handleCloudPush reads the event name and the attributes, so a message without them
            // is skipped.
            if (event != null && event.event != null && event.attribute != null) {
                handleCloudPush(event);
            }
        }
    }

    @Override
    protected void onPushStop() {
        lock.lock();
        if (!stopped) {
            stopped = true;
            pollThread.interrupt();
            pollThread = null;
        }
        lock.unlock();
    }

    @Override
    public void onCreate() {
        lock = new ReentrantLock();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debugWithTag(CloudMsgPushService.class.getName(), "CloudMsgPushService onStartCommand service start");
        if (intent != null && intent.getStringExtra("extra_token") != null) {
            token = intent.getStringExtra("extra_token");
            userName = intent.getStringExtra("extra_username");
        } else {
            token = PreferenceHelper.getCloudAccessToken();
            userName = PreferenceHelper.getUserEmail();
        }
        if (token != null && userName != null) {
            lock.lock();
            if (stopped) {
                pollThread = new Thread(pollRunnable);
                stopped = false;
                pollThread.start();
            }
            lock.unlock();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        onPushStop();
        super.onDestroy();
    }
}
