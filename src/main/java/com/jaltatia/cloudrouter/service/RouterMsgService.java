/*
 * Polls the router for real-time push messages about every four seconds while the device is on
 * Wi-Fi. Each received message goes to a dedicated worker thread through a blocking queue. A start
 * needs a stored router access token: onStartCommand then registers the alarm and its broadcast
 * receiver and launches the worker. onPushStop cancels the alarm and interrupts the worker after a
 * request error or a non-zero error_code. The stopped flag, guarded by a ReentrantLock, lets each
 * of these transitions happen once per cycle. onCreate must run first, since it creates the queue,
 * the lock and the alarm manager.
 */
package com.jaltatia.cloudrouter.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.api.ResultCallback;
import com.jaltatia.cloudrouter.entity.RealTimePushMsgEntity;
import com.jaltatia.cloudrouter.entity.RouterGetRealtimeMsgRsp;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.LogUtil;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class RouterMsgService extends BasePushService {

    /**
     * Read by the worker after each handled message. True means the worker should exit.
     */
    private boolean dealThreadStopped;
    /**
     * True while no alarm is active and no worker is running. onStartCommand starts polling only
     * from this state.
     */
    private boolean stopped;
    private PendingIntent alarmIntent;
    private Thread dealThread;
    private ReentrantLock lock;
    private LinkedBlockingQueue<RealTimePushMsgEntity> messageQueue;
    private BroadcastReceiver alarmReceiver;
    private Runnable dealRunnable;

    public RouterMsgService() {
        new Handler();
        alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.debugWithTag(RouterMsgService.class.getName(), "onReceive alarm broadcast");
                // On newer releases setWindow fires once, so each tick re-arms the alarm 4000 ms
                // ahead. Older releases use setRepeating in registerAlarm and need no re-arm.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    alarmManager.setWindow(AlarmManager.RTC,
                            4000L + System.currentTimeMillis(), 0, alarmIntent);
                }
                requestRealtimeMsg();
            }
        };
        dealRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.debugWithTag(RouterMsgService.class.getName(), "start deal thread");
                while (true) {
                    try {
                        // Blocks until a message arrives. An interrupt here ends the loop through
                        // the catch.
                        RealTimePushMsgEntity msg = messageQueue.take();
                        handleRealTimePush(msg);
                        // Checked after handling, so a message already taken is still processed
                        // before the worker exits.
                        if (dealThreadStopped) {
                            break;
                        }
                        LogUtil.debugWithTag(RouterMsgService.class.getName(), "get a msg deal with");
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                LogUtil.debugWithTag(RouterMsgService.class.getName(), "deal thread stopped");
            }
        };
    }

    private void requestRealtimeMsg() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // On any other network, or with none, the tick sends no request, but the alarm keeps
        // firing.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            RouterRequestApi.getRealtimePushMsg(null, false, null, new ResultCallback() {
                @Override
                public void onError(TPException e) {
                    // Any request error stops polling until the next onStartCommand.
                    onPushStop();
                }

                @Override
                public void onSuccess(String data) {
                    RouterGetRealtimeMsgRsp routerGetRealtimeMsgRsp = JsonUtils.parseRealtimeMsgRsp(data);
                    if (routerGetRealtimeMsgRsp.error_code == 0) {
                        // When error_code is 0 the response is expected to carry a non-null system
                        // object.
                        if (routerGetRealtimeMsgRsp.system.realtime_push_msg != null) {
                            LogUtil.debugWithTag(RouterMsgService.class.getName(), "get Router realtime message");
                            for (Map<String, RealTimePushMsgEntity> stringRealTimePushMsgEntityMap : routerGetRealtimeMsgRsp.system.realtime_push_msg) {
                                // Each map in the list can hold several messages. They are queued
                                // in list order, then map iteration order.
                                for (RealTimePushMsgEntity realTimePushMsgEntity : stringRealTimePushMsgEntityMap.values()) {
                                    try {
                                        messageQueue.put(realTimePushMsgEntity);
                                    } catch (InterruptedException e) {
                                        LogUtil.debug("unable to put into deal queue");
                                        // Leaves only the inner loop, so the remaining maps are
                                        // still queued.
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        onPushStop();
                    }
                }
            });
        }
    }

    private void registerAlarm() {
        Intent intent = new Intent();
        intent.setAction("com.jaltatia.routermsgpush.broadcast");
        // The intent uses the same action string as the receiver's filter below, so each alarm
        // reaches alarmReceiver.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                intent, 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC, System.currentTimeMillis(),
                    0, alarmIntent);
        } else {
            // Fires every 4000 ms starting now, matching the re-arm interval used on newer
            // releases.
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(), 4000, alarmIntent);
        }
        IntentFilter intentFilter = new IntentFilter("com.jaltatia.routermsgpush.broadcast");
        registerReceiver(alarmReceiver, intentFilter);
    }

    @Override
    protected void onPushStop() {
        // Serializes with onStartCommand, so a stop and a start cannot interleave their flag
        // checks.
        lock.lock();
        if (!stopped) {
            stopped = true;
            // Cancels through the PendingIntent saved by registerAlarm, which matches the one
            // scheduled.
            alarmManager.cancel(alarmIntent);
            stopDealThread();
        }
        lock.unlock();
    }

    public void fetchNewestAppVersion() {
        // Each call starts a fresh worker on dealRunnable. The flag is cleared before start so the
        // worker does not exit after its first message.
        dealThread = new Thread(dealRunnable);
        dealThreadStopped = false;
        dealThread.start();
    }

    public void stopDealThread() {
        // The flag is set before the interrupt. A worker blocked in take exits on the interrupt,
        // and a worker busy handling a message exits at its next flag check.
        dealThreadStopped = true;
        dealThread.interrupt();
    }

    @Override
    public void onCreate() {
        messageQueue = new LinkedBlockingQueue<>();
        // Starting in the stopped state lets the first onStartCommand register the alarm and start
        // the worker.
        stopped = true;
        dealThreadStopped = true;
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        lock = new ReentrantLock();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debugWithTag(RouterMsgService.class.getName(), "RouterMsgService onStartCommand service start");
        // Without a token nothing starts, but the base class still handles the start.
        if (PreferenceHelper.getRouterAccessToken() != null) {
            lock.lock();
            // Repeated starts while polling is already running change nothing.
            if (stopped) {
                registerAlarm();
                fetchNewestAppVersion();
                stopped = false;
            }
            lock.unlock();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
