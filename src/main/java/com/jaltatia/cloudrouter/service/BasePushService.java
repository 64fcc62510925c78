/*
 * Base class for a started push service. Subclasses pass events to handleCloudPush, for cloud
 * messages tied to a device id and MAC, or to handleRealTimePush, for messages tied to the stored
 * router MAC. Each handler copies its event into an AppPushMsgBroadcastEntity and drops it if the
 * push manager already knows its id. Otherwise it raises new-message flags, may post a status-bar
 * notification, stores ids that start with 1_ or 2_, and broadcasts the entity under a permission.
 * Both handlers share one lazily fetched notification manager and a rolling notification id. A
 * permission-guarded stop broadcast, registered in onStartCommand, reaches the subclass through
 * onPushStop.
 */
package com.jaltatia.cloudrouter.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TabActivityGroup;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.entity.CloudEventAttribute;
import com.jaltatia.cloudrouter.entity.CloudPushEvent;
import com.jaltatia.cloudrouter.entity.RealTimePushMsgEntity;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

import java.net.URLDecoder;

public abstract class BasePushService extends Service {
	/**
	 * Called from the stop receiver when a stop broadcast carries msg_stop_service_extra set to
	 * true; the subclass decides what stopping means.
	 */
	protected abstract void onPushStop();

	protected AlarmManager alarmManager;
	/**
	 * Id for the next posted notification, shared by both handlers. It is set to 0 when the
	 * notification manager is first fetched and only incremented after that.
	 */
	private int notificationId; 
	private NotificationManager notificationManager; 
	private BroadcastReceiver stopReceiver = new StopReceiver();
	/**
	 * Handles the stop action; an intent without the extra, or with it false, is ignored.
	 */
	private class StopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("msg_stop_service_extra", false)) {
				onPushStop();
				LogUtil.debugWithTag(BasePushService.class.getName(), "stop push service");
			}
		}
	}
	
	/**
	 * Fills the entity first, then runs the duplicate check, flags, notification, storage and
	 * broadcast in that order.
	 */
	protected void handleCloudPush(CloudPushEvent params) {
		AppPushMsgBroadcastEntity broadcastEntity = new AppPushMsgBroadcastEntity();
		CloudEventAttribute attribute = params.attribute;
		broadcastEntity.msgId = attribute.msgId;
        broadcastEntity.deviceId = params.deviceId;
        broadcastEntity.content = attribute.content;
        // A cleared bit 2 of displayType sets messageDisplayDisabled and a cleared bit 1 sets
        // statusBarDisabled: displayType 1 sets only the first, 3 sets neither, 0 sets both.
        if ((attribute.displayType & 2) != 2) {
        	broadcastEntity.messageDisplayDisabled = 1;
        }
        if ((params.attribute.displayType & 1) != 1) {
        	broadcastEntity.statusBarDisabled = 1;
        }
        broadcastEntity.retainedMessageBar = attribute.retainedMessageBar;
        broadcastEntity.event = params.event;
        broadcastEntity.time = attribute.time;
        broadcastEntity.encode = attribute.encodeType;
        broadcastEntity.mac = attribute.getMac();
        broadcastEntity.eventType = attribute.eventType;
        broadcastEntity.pluginId = attribute.pluginId;
		
        // isMsgIdExist receives the whole entity, so this check comes after filling it. Returning
        // here skips every side effect below, including the broadcast.
        if (MainApplication.getPushManager().isMsgIdExist(broadcastEntity)) {
            Log.v(BasePushService.class.getName(), "cloud push msg duplicate id " + broadcastEntity.msgId);
            return;
        }
        
        // The in-app flag is raised only for non-retained messages whose MAC matches the current
        // cloud device's MAC, ignoring case; a null MAC on either side skips it.
        if (broadcastEntity.retainedMessageBar == 0 && broadcastEntity.mac != null) {
        	CloudDeviceInfoBean info = MainApplication.cloudDeviceInfo;
        	if (info != null && info.getMac() != null && broadcastEntity.mac.compareToIgnoreCase(MainApplication.cloudDeviceInfo.getMac() ) == 0) {
        		MainApplication.hasNewPushMessage = true;
        	}
        }
        
        // A newApp event queues a background version fetch; handling continues without waiting for
        // it.
        if (broadcastEntity.event.compareToIgnoreCase("newApp") == 0) {
        	fetchNewestAppVersion();
        }
        // if message can't be displayed on interface, a notification will appear on status bar, also plays a sound while arriving.
        if ((params.attribute.displayType & 2) == 0x0) {
        
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationId = 0;
            }
            
            // Each post cancels the id ten below the new one, so within one service instance only
            // the ten most recent ids stay shown. With notificationId at 12, id 2 is cancelled
            // before 12 is posted.
            if (notificationId - 10 >= 0) {
                notificationManager.cancel(notificationId - 10);
            }
            
            
            String content = attribute.content;
            // Content is URL-decoded as GB2312 when encodeType matches gb2312 ignoring case,
            // otherwise as UTF-8. Any failure, including a null encodeType, leaves the raw content
            // for the notification.
            try {
            	if (attribute.encodeType.compareToIgnoreCase("gb2312") == 0) {
        		content = URLDecoder.decode(params.attribute.content, "GB2312");
            	} else {
            		content = URLDecoder.decode(params.attribute.content, "UTF-8");
            	}
            }
            catch(final Exception e) {
            	//do nothing
            }
            
            // TabActivityGroup receives the MAC, event, event type and plugin id as extras.
            final Intent intent = new Intent(this, TabActivityGroup.class);
            intent.putExtra("device_mac", broadcastEntity.mac);
            intent.putExtra("pushmsg_event", broadcastEntity.event);
            intent.putExtra("pushmsg_event_type", broadcastEntity.eventType);
            intent.putExtra("pushmsg_pluginid", broadcastEntity.pluginId);
            
            intent.setAction(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Extras are not part of PendingIntent identity, so using notificationId as the
            // request code keeps each notification's extras apart. A reused code with
            // FLAG_UPDATE_CURRENT would overwrite the earlier notification's extras.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(getResources().getString(R.string.notification_notice))
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pi)
					.setContentText(content)
					.getNotification();
			
            // Assignment replaces any flags the builder set, leaving only auto-cancel, so a tap
            // removes the notification; the default sound plays on arrival.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notificationManager.notify(notificationId, notification);
            // Incremented only after notify, so the next post gets a fresh id and request code.
            notificationId++;
        	// In this handler the stored new-message flag is set only when a notification was
        	// posted; handleRealTimePush sets it for every non-duplicate message.
        	PreferenceHelper.setHasNewMessage(true);
        	Log.e("push service", "new msg arrived");
        }
		
        // Only ids starting with 1_ or 2_ go to the database; every non-duplicate message is still
        // broadcast.
        if (isPushMessageId(broadcastEntity.msgId)) {
        	LogUtil.debugWithTag(BasePushService.class.getName(), "msg process " + params.attribute.msgId + " insert db");
        	MainApplication.getPushManager().saveMsg(broadcastEntity);
        }
		
		broadcastMessage(broadcastEntity);
		
		LogUtil.debugWithTag(BasePushService.class.getName(), "msg process " + params.attribute.content);
	}
	
	
	
	/**
	 * Same flow as handleCloudPush, with these differences: deviceId stays unset, the MAC is the
	 * stored router MAC (empty string if none), the in-app flag needs no MAC match, and newApp
	 * events trigger no version fetch.
	 */
	protected void handleRealTimePush(RealTimePushMsgEntity params) {
		AppPushMsgBroadcastEntity broadcastEntity = new AppPushMsgBroadcastEntity();
		CloudEventAttribute attribute = params.attribute;
		broadcastEntity.msgId = attribute.msgId;
        broadcastEntity.content = attribute.content;
        if ((attribute.displayType & 2) != 2) {
        	broadcastEntity.messageDisplayDisabled = 1;
        }
        if ((params.attribute.displayType & 1) != 1) {
        	broadcastEntity.statusBarDisabled = 1;
        }
        broadcastEntity.retainedMessageBar = params.attribute.retainedMessageBar;
        broadcastEntity.event = params.event;
        broadcastEntity.mac = PreferenceHelper.getRouterMac("");
        broadcastEntity.time = attribute.time;
        broadcastEntity.encode = attribute.encodeType;
        broadcastEntity.eventType = attribute.eventType;
        broadcastEntity.pluginId = attribute.pluginId;
		
        if (MainApplication.getPushManager().isMsgIdExist(broadcastEntity)) {
            Log.v(BasePushService.class.getName(), "local push msg duplicate id " + broadcastEntity.msgId);
            return;
        }
        
        // Any non-retained message raises the in-app flag here, with no MAC comparison.
        if (broadcastEntity.retainedMessageBar == 0) {
    		MainApplication.hasNewPushMessage = true;
        }
        // if message can't be displayed on interface, a notification will appear on status bar, also plays a sound while arriving.
        if ((params.attribute.displayType & 2) == 0x0) {
        
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationId = 0;
            }
            
            // Shares notificationId with handleCloudPush, so both kinds of message count toward
            // the same window of ten.
            if (notificationId - 10 >= 0) {
                notificationManager.cancel(notificationId - 10);
            }
            
            
            String content = attribute.content;
            try {
            	if (attribute.encodeType.compareToIgnoreCase("gb2312") == 0) {
            		content = URLDecoder.decode(params.attribute.content, "GB2312");
            	} else {
            		content = URLDecoder.decode(params.attribute.content, "UTF-8");
            	}
            }
            catch(final Exception e) {
            	//do nothing
            }
			
            final Intent intent = new Intent(this, TabActivityGroup.class);
            intent.putExtra("device_mac", broadcastEntity.mac);
            intent.putExtra("pushmsg_event", broadcastEntity.event);
            intent.putExtra("pushmsg_event_type", broadcastEntity.eventType);
            intent.putExtra("pushmsg_pluginid", broadcastEntity.pluginId);
			
            intent.setAction(Intent.ACTION_MAIN);
      		intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(getResources().getString(R.string.notification_notice))
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pi)
					.setContentText(content)
					.getNotification();
			
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notificationManager.notify(notificationId, notification);
            notificationId++;
        }
		
        if (isPushMessageId(broadcastEntity.msgId)) {
        	MainApplication.getPushManager().saveMsg(broadcastEntity);
        }
		
		broadcastMessage(broadcastEntity);
		
		LogUtil.debugWithTag(BasePushService.class.getName(), "msg process " + params.attribute.content);
        // Runs after the broadcast for every non-duplicate message, whether or not a notification
        // was posted.
        PreferenceHelper.setHasNewMessage(true);
    	Log.e("push service", "new msg arrived");
	}
	
	/**
	 * Returns false for null; 2_17 gives true, while 3_17 and 12_x give false.
	 */
	private boolean isPushMessageId(String msgId) {
    	if (msgId == null) {
    		return false;
    	}
    	return msgId.startsWith("1_") 
    			|| msgId.startsWith("2_");
    }
	
	
	
	/**
	 * Only receivers holding RECV_PUSH_MSG get this broadcast; the entity travels under the
	 * msg_service_extra key.
	 */
	private void broadcastMessage(AppPushMsgBroadcastEntity m) {
		Intent intent = new Intent("com.jaltatia.cloudapp.msgpush");
		intent.putExtra("msg_service_extra", m);
		LogUtil.debugWithTag(BasePushService.class.getName(), "broadcast msg " + m.msgId);
		sendBroadcast(intent, "com.jaltatia.permission.RECV_PUSH_MSG");
	}
	
	/**
	 * Runs the fetch on the shared single-thread executor, off the caller's thread and in order
	 * with other tasks queued there.
	 */
	private void fetchNewestAppVersion() {
		Runnable fetchVersionTask = new Runnable() {
			@Override
			public void run() {
				int errorCode = CloudApi.getNewestAppVersion();
				// Error code 0 counts as success. The version code, name and log are then read
				// from cloud values stored under getNewestAppVersionWithPlatform and saved before
				// resetNewAppBootup; any other code leaves the saved version untouched.
				if (errorCode == 0) {
					PreferenceHelper.setAppVersionCode(MainApplication.getRouterComm().getCloudIntValue("getNewestAppVersionWithPlatform", "versionCode").getIntValue());
					PreferenceHelper.setAppVersionName(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "versionName").getStringValue());
					PreferenceHelper.setAppVersionLog(MainApplication.getRouterComm().getCloudStringValue("getNewestAppVersionWithPlatform", "versionLog").getStringValue());
					MainApplication.getPushManager().resetNewAppBootup();
				}
			}
		};
		SingleThreadPool.getExecutor().execute(fetchVersionTask);
	}
	
	@Override 
	public int onStartCommand (Intent intent, int flags, int startId) {
		// SEND_PUSH_MSG is the broadcast permission, so only senders holding it can trigger the
		// stop receiver; registration happens on each start command.
		registerReceiver(stopReceiver, new IntentFilter("com.jaltatia.cloudapp.stopservice"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
		return super.onStartCommand(intent, flags, startId);
	}
	
	 @Override
	  public IBinder onBind(Intent arg0) {
	    // Returning null means clients cannot bind, so the service is used only as a started
	    // service.
	    return null;
	  }
}
