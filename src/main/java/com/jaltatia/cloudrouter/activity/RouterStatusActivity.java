/*
 * Shows the status of the router the user is logged in to and keeps it current while the activity
 * is in front. On resume, refreshStatus either fetches the module spec behind a loading dialog or
 * updates the WLAN views and requests the WLAN config; a Timer then runs a status task every three
 * seconds, and a push-message receiver is registered. FirmwareApi answers arrive in small callback
 * and listener classes that hold this activity and call back into its package-visible methods and
 * fields. Request failures go through handleError or handleException, which set up the one shared
 * error dialog and post message -1 to the handler. The paused flag is written only while
 * stateLock's write lock is held, and onPause undoes what onResume set up: polling stops and the
 * receiver is unregistered.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.entity.RouterLoginRsp;
import com.jaltatia.cloudrouter.entity.RouterWanStatusEntity;
import com.jaltatia.cloudrouter.entity.RouterWlanWdsCfgEntity;
import com.jaltatia.cloudrouter.entity.RouterWlanWdsEntity;
import com.jaltatia.cloudrouter.entity.TPException;
import com.jaltatia.cloudrouter.parser.json.ResponseParser;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.service.RouterMsgService;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import com.jaltatia.cloudrouter.util.AppUtil;

public class RouterStatusActivity extends Activity{
	/**
	 * Set when Back sends the app to the home screen, and cleared again on every resume.
	 */
	boolean exitingToHome = false;
	/**
	 * True from stopPolling until the next onResume; both writes happen under the write lock of
	 * stateLock.
	 */
	boolean paused;
	/**
	 * Created in onCreate with a single permit, so at most one holder can own it at a time.
	 */
	Semaphore requestSemaphore;
	/**
	 * Created in onResume only when null; stopPolling cancels it and sets it back to null, so each
	 * resume schedules a fresh timer.
	 */
	Timer statusTimer;
	ReentrantReadWriteLock stateLock;
	/**
	 * Both error paths post message -1 here after they have set up errorDialog.
	 */
	Handler handler = new MsgHandler(this);
	private View routerSelectView;
    TextView uploadSpeedValue;
    TextView uploadSpeedUnits;
    TextView downloadSpeedValue;
    TextView downloadSpeedUnits;
    View netSettingView;
    TextView networkStateView;
    TextView guestWlanValue;
    ImageView allMsgIcon;
    private ViewPager viewPager;
    private StatusPagerAdapter pagerAdapter;
    private View host2gWlanView;
    private View host5gWlanView;
    private View hostNoWlanView;
    
    /**
     * Reset to null in onCreate.
     */
    String pendingKey;

    Runnable pollTask = new PollTask(this);
    RouterWanStatusEntity wanStatus;
	RouterWlanWdsEntity wlanWds;
	RouterWlanWdsEntity wlanWdsBackup;
	RouterWlanWdsCfgEntity wlanWdsCfg;
	RouterWlanWdsCfgEntity wlanWdsCfgBackup;
	/**
	 * Filled by showBootupMessages from the push manager; its iterator is passed to the dismiss
	 * listener of the first dialog.
	 */
	ArrayList<AppPushMsgBroadcastEntity> bootupMessages = null;
	private BroadcastReceiver pushReceiver = new PushReceiver(this);
	WarningDialog notSupportDialog;
	
	/**
	 * Recomputed from the cached module spec by updateWlanViews and checkModuleSpec; it decides
	 * which WLAN request loadWlanConfig sends and which host WLAN rows can show.
	 */
	boolean featureSupported;
	
	/**
	 * Created lazily by loadModuleSpec; closed in the token branch of handleError, in
	 * showNotSupportDialog and in onPause.
	 */
	ProcessDialog loadingDialog = null;
	/**
	 * The one error dialog reused for every failure; each handler rewrites its text, button mode
	 * and listeners before posting the message.
	 */
	WarningDialog errorDialog = null;
	
	boolean initialized = false;
	/**
	 * Guards showBootupMessages so it shows messages at most once until
	 * setBootupCheckEnabled(true) clears it.
	 */
	private boolean bootupShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_status);
        
        paused = false;
        pendingKey = null;
        this.stateLock = new ReentrantReadWriteLock();
        uploadSpeedValue = (TextView)this.findViewById(R.id.router_status_upload_speed_value);
        uploadSpeedUnits = (TextView)this.findViewById(R.id.router_status_upload_speed_units);
        downloadSpeedValue = (TextView)this.findViewById(R.id.router_status_download_speed_value);
        downloadSpeedUnits = (TextView)this.findViewById(R.id.router_status_download_speed_units);
        netSettingView = this.findViewById(R.id.router_status_netsetting);
        viewPager = (ViewPager)this.findViewById(R.id.router_status_viewpager);
        pagerAdapter = new StatusPagerAdapter(this);
        networkStateView = (TextView)this.findViewById(R.id.router_status_network_state);
        viewPager.setAdapter(pagerAdapter);
        // The WLAN page is inflated without a parent and handed to the pager adapter; its rows are
        // kept in fields so that updateWlanViews can switch their visibility later.
        View page = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.viewpage_page_wlan, null);
        View host_wlan = page.findViewById(R.id.viewpage_host_wlan);
        host_wlan.setOnClickListener(new HostWlanClickListener(this));
        host2gWlanView = page.findViewById(R.id.status_viewpager_host_wlan_2g_value);
        host5gWlanView = page.findViewById(R.id.status_viewpager_host_wlan_5g_value);
        hostNoWlanView = page.findViewById(R.id.status_viewpager_host_no_wlan);
        guestWlanValue = (TextView)page.findViewById(R.id.status_viewpager_guest_wlan_value);
		
        View guest_wlan = page.findViewById(R.id.viewpage_guest_wlan);
        guest_wlan.setOnClickListener(new GuestWlanClickListener(this));

        pagerAdapter.addPage(page);
        requestSemaphore = new Semaphore(1);
        
        initialized = false;
        bootupShown = false;
        
        routerSelectView = this.findViewById(R.id.router_select);
        routerSelectView.setOnClickListener(new RouterSelectClickListener(this));
        allMsgIcon = (ImageView)this.findViewById(R.id.router_all_msg);
        allMsgIcon.setOnClickListener(new AllMsgClickListener(this));
        
        // Gives the shared dialog its default text and button labels; handleError and
        // handleException replace the text and the listeners later.
        if (errorDialog == null) {
            errorDialog = new WarningDialog(RouterStatusActivity.this);
            errorDialog.setCancelable(false);
            errorDialog.setContentText(R.string.dialog_activity_title);
            errorDialog.setButtonMode(2);
            errorDialog.setButtonMode(1);
            errorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
            errorDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
        }
        
        // Applies any cached WLAN state to the new page straight away; this does nothing while no
        // module spec is cached.
        updateWlanViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// Only the first touch-down decides whether the keyboard is hidden, and the event always
    	// goes on to super, so views still get every touch.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		View v = getCurrentFocus();
    		InputMethodManager imm = (InputMethodManager)getSystemService(
    				Context.INPUT_METHOD_SERVICE);
    	    // 点击输入框以外的区域时收起软键盘
    	    if (ViewUtils.isTouchOutside(v, event)) {
    	    	ViewUtils.hideKeyboard(v.getWindowToken(), imm);
            }  	
    	}
    	return super.dispatchTouchEvent(event);
    }

    /**
     * Picks the error text by resource name: for -20501, Math.abs gives 20501, so it looks up
     * "error_20501" and falls back to the generic title when getIdentifier returns 0. The dialog
     * is set up here, but showing it is left to the handler message.
     */
    final void handleError(int errorCode, String data) {
    	// token expired or invalid: clear the login state and go back to login
    	if(errorCode == -20651 || errorCode == -20675){
    		if(loadingDialog != null && loadingDialog.isShowing()){
    			loadingDialog.dismiss();
    		}
    		MainApplication.sendStopServiceBroadcast();
    		PreferenceHelper.clearCloudAccessToken();
            ToastUtil.showToast((errorCode == -20651)?R.string.token_time_out_notice:R.string.cloud_relogin_router);
    		AppUtil.gotoAccountLogin(this);
    		return;
    	}
    	// The sign is dropped so the code can be part of a resource name.
    	int errorIdx = Math.abs(errorCode);
        int id = getResources().getIdentifier("error_" + errorIdx, "string", "com.jaltatia.cloudrouter");  
        if (id == 0) {
        	id = R.string.dialog_activity_title;
        }

		errorDialog.setContentText(id);  
        errorDialog.setButtonMode(2);

        // For this code the response body is parsed as a login response, and its inner code
        // overrides the text chosen above. Both -40408 and -40404 map to error_40404, and each of
        // these branches switches the dialog to one button.
        if(errorCode == -40401){
        	RouterLoginRsp rsp = ResponseParser.parseLoginResponse(data);
        	if(rsp.data == null){
        		errorDialog.setContentText(R.string.dialog_activity_title);
        	}else{
        		if(rsp.data.code == -40408 || rsp.data.code == -40404) {
        			errorDialog.setContentText(R.string.error_40404);
        			errorDialog.setButtonMode(1);
        		} else if(rsp.data.code == -40406) {
        			errorDialog.setContentText(R.string.error_40406);
        			errorDialog.setButtonMode(1);
        		} else {
        			errorDialog.setContentText(R.string.error_40401);
        			errorDialog.setButtonMode(1);
        		}
        	}
        }
        // These five codes get the fatal-error left listener and no middle-button listener. Every
        // other code gets both a middle and a left listener.
        if (errorCode == -20501 || errorCode == -20507
                || errorCode == -20506 || errorCode == -20001
                || errorCode == -20002) {
            errorDialog.getLeftButton().setOnClickListener(new FatalErrorLeftClickListener(this));
        } else {
			LogUtil.debugWithTag(RouterStatusActivity.class.getName(), "error code not equal 20501 20507 20506");
            errorDialog.getMiddleButton().setOnClickListener(new ErrorConfirmClickListener(this));
            errorDialog.getLeftButton().setOnClickListener(new ErrorLeftClickListener(this));
        }

        // The right button is given a listener whatever the code.
        errorDialog.getRightButton().setOnClickListener(new ErrorRightClickListener(this));

        handler.sendEmptyMessage(-1);
    }

    /**
     * The exception's contents are not read: every exception produces the generic title with two
     * buttons.
     */
    private void handleException(TPException e) {
		errorDialog.getLeftButton().setOnClickListener(new ExceptionLeftClickListener(this));
		errorDialog.getRightButton().setOnClickListener(new ExceptionRightClickListener(this));
		errorDialog.setContentText(R.string.dialog_activity_title); 
		errorDialog.setButtonMode(2);

        handler.sendEmptyMessage(-1);
    }

    final void exitToLogin() {
    	// Polling stops and the cached spec, WLAN, device and push-flag state are cleared before
    	// the welcome screen is opened, so a later refreshStatus has to fetch the spec again.
    	stopPolling();
    	clearRouterInfo();
        // Cloud login keeps the stored account and returns with login type 8. Local login clears
        // the account and login state and returns with type 10.
        if (MainApplication.isCloudLogin()) {
    	    Intent intent = new Intent(RouterStatusActivity.this, WelcomeTPLINKActivity.class);
    	    intent.putExtra("extra_login_type", 8);
    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivity(intent);
    	    finish();
        } else {
        	PreferenceHelper.clearAccount();
        	MainApplication.sendStopServiceBroadcast();
    	    Intent intent = new Intent(RouterStatusActivity.this, WelcomeTPLINKActivity.class);
    	    intent.putExtra("extra_login_type", 10);
    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivity(intent);
    	    finish();
        }
    	
    }
    
    final void openRouterLog() {
        startActivity(new Intent(RouterStatusActivity.this, RouterLogActivity.class));
    }
    
    /**
     * The outcome is handled in UpgradeCallback.
     */
    final void startFirmwareUpgrade() {
    	FirmwareApi.upgradeFirmware(null, false, null, new UpgradeCallback(this));
    }
    
    /**
     * With the feature flag set, the WDS config is requested; without it, the plain WDS info is
     * requested. Each request has its own callback.
     */
    final void loadWlanConfig() {
        if(featureSupported){
        	FirmwareApi.getWlanWdsCfg(null, false, null, new WlanWdsCfgCallback(this));
		}else {
			FirmwareApi.getWlanWds(null, false, null, new WlanWdsCallback(this));
		}
    }
    
    final void loadModuleSpec() {
    	//显示LoadingDialog
    	if(loadingDialog==null){
    		loadingDialog = ProcessDialog.create(RouterStatusActivity.this);
     		loadingDialog.setCancelable(false);
     	}

    	// The error dialog is closed first, so that only the loading dialog is on screen while the
    	// spec request runs.
    	if(errorDialog != null && errorDialog.isShowing()) {
     		errorDialog.dismiss();
     	}
     	if(!loadingDialog.isShowing()){
     		loadingDialog.show();
     	}
     	
     	// The spec answer arrives in ModuleSpecCallback.
     	FirmwareApi.getModuleSpec(null, false, null, new ModuleSpecCallback(this));
    }
    
    final void startRouterMsgService() {
    	Intent intent = new Intent(this, RouterMsgService.class);
    	LogUtil.debugWithTag(CloudBindDeviceListViewActivity.class.getName(), "startRouterMsgService token ");
        startService(intent);
    }
    
    /**
     * Example: with the feature supported, 5G on and 2G off, the 5G row shows and the no-WLAN row
     * is hidden; the 2G row is hidden, and because 5G is on, the no-WLAN row stays hidden. Without
     * the feature, the 5G row is never touched, and the no-WLAN row shows whenever 2G is off.
     */
    final void updateWlanViews() {
    	if (MainApplication.getModuleSpec() != null) {
	    	featureSupported = MainApplication.getModuleSpec().supportFeature(9);
	    	
	    	if(featureSupported){
	    	    if(MainApplication.sWlan5gOn){
	    	        host5gWlanView.setVisibility(View.VISIBLE);
	    	        hostNoWlanView.setVisibility(View.GONE);
	    	    }else{
	    	        host5gWlanView.setVisibility(View.GONE);
	    	    }
	    	}
	        if(MainApplication.sWlan2gOn){
	        	if(!featureSupported){
	        		// Without the feature, the 2G row shows the WLAN name taken from wlanWdsInfo,
	        		// with its compound drawables removed.
	        		TextView tv = (TextView)host2gWlanView.findViewById(R.id.status_viewpager_host_wlan_2g_tv);
	        		tv.setCompoundDrawables(null, null, null, null);
                    if(MainApplication.wlanWdsInfo != null)
	        		    tv.setText(CommonUtils.getWlanName(MainApplication.wlanWdsInfo));
                    else
                        tv.setText(CommonUtils.getWlanName(MainApplication.wlanWdsInfo));
	        	}
	        	
	        	host2gWlanView.setVisibility(View.VISIBLE);
	        	hostNoWlanView.setVisibility(View.GONE);
	        } else {
	        	host2gWlanView.setVisibility(View.GONE);
	        	if(featureSupported){
	        		if(!MainApplication.sWlan5gOn){
	        			hostNoWlanView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		hostNoWlanView.setVisibility(View.VISIBLE);
	        	}
	        }
    	}
    }
    
    /**
     * Returns true exactly when a module spec is cached; as a side effect it refreshes
     * featureSupported from that spec.
     */
    private boolean checkModuleSpec(){
    	boolean getInfo = true;
    	if(MainApplication.getModuleSpec() == null)
    		getInfo = false;
    	else {
			featureSupported = MainApplication.getModuleSpec().supportFeature(9);
	    	if(featureSupported){
	    		if(MainApplication.wlanWdsInfo == null) {
	    		}
	    	}
	    	if (MainApplication.wlanWdsInfo == null) {
	    	}
    	}
    	return getInfo;
    }
    
    final void showNotSupportDialog() {
        // Built once and reused for later calls; any loading dialog still on screen is closed
        // before this dialog is shown.
        if (notSupportDialog == null) {
            notSupportDialog = new WarningDialog(this);
            notSupportDialog.setContentText(R.string.app_not_support_dialog_content);
            notSupportDialog.setButtonMode(2);
            notSupportDialog.getLeftButton().setText(R.string.app_not_support_dialog_left_button);
            notSupportDialog.getLeftButton().setOnClickListener(new NotSupportLeftClickListener(this));
            notSupportDialog.getRightButton().setText(R.string.app_not_support_dialog_right_button);
            notSupportDialog.getRightButton().setOnClickListener(new NotSupportRightClickListener(this));

        }
        if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		notSupportDialog.show();
    }
    
    /**
     * Opens the welcome screen with login type 8 without clearing any stored state, which is the
     * same intent as the cloud branch of exitToLogin.
     */
    final void returnToLocalLogin() {
        Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
	    intent.putExtra("extra_login_type", 8);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
    }
    
    /**
     * Opens the welcome screen with login type 10 without clearing the account or stopping the
     * service.
     */
    final void returnToCloudLogin() {
    	 Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
 	    intent.putExtra("extra_login_type", 10);
 	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	    startActivity(intent);
 	    finish();
    }
    final void openAppSettings() {
        Intent intent = new Intent(this, CloudAppSettings.class);
        // Started for a result with request code 1.
        this.startActivityForResult(intent, 1);
    }
    
    @Override
    public void onBackPressed() {
    	// super is not called, so this activity is not finished; the home screen is launched over
    	// it and the activity stays in the back stack.
    	exitingToHome = true;
    	
    	Intent home=new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);       
        startActivity(home);
    }

    @Override
    protected void onDestroy() {
        if (notSupportDialog != null && notSupportDialog.isShowing()) {
            notSupportDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        exitingToHome = false;
        //针对stateLock，做一个包装类也许更合理一些(lock)
        stateLock.writeLock().lock();
        paused = false;
        stateLock.writeLock().unlock();
        refreshStatus();
        // The message icon shows its indicator image while the app-wide new-message flag is set.
        if(MainApplication.hasNewPushMessage)
        	allMsgIcon.setImageResource(R.drawable.status_all_log_img_indicator);
        else
        	allMsgIcon.setImageResource(R.drawable.status_all_log_img);
        
        // Delay 0 runs the first poll at once; 3*1000 repeats it every 3000 ms.
        if(statusTimer == null){
            statusTimer = new Timer();
            statusTimer.schedule(new StatusPollTimerTask(this), 0, 3*1000);
        }
        
        // Only senders that hold this permission can reach the receiver; onPause unregisters it,
        // so registering and unregistering stay paired.
        registerReceiver(pushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the timer and marks the activity paused before the receiver is removed.
        stopPolling();
        unregisterReceiver(pushReceiver);
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
    
    public void setBootupCheckEnabled(boolean value) {
        // Passing true clears bootupShown, so the next showBootupMessages call can show messages
        // again.
        bootupShown = !value;
    }
    
    public void requestWanStatus() {
        FirmwareApi.getWanStatus(null, false, null, new WanStatusCallback(this));
    }
    
    public void requestWanSpeed() {
        FirmwareApi.getWanSpeed(null, false, null, new WanSpeedCallback(this));
    }
    
    public void requestNetworkState() {
        FirmwareApi.getNetworkState(null, false, null, new NetworkStateCallback(this));
    }
    
    public void requestGuestWlan() {
        FirmwareApi.getGuestWlan(null, false, null, new GuestWlanCallback(this));
    }

    public void showLoading() {
    	runOnUiThread(new ShowLoadingRunnable(this));
    }

    public void hideLoading() {
    	runOnUiThread(new HideLoadingRunnable(this));
    }
    
    public void stopPolling() {
        //针对stateLock，做一个包装类也许更合理一些(lock)
        stateLock.writeLock().lock();
        paused = true;
        stateLock.writeLock().unlock();
        if(statusTimer != null){
        	statusTimer.cancel();
        	statusTimer = null;
        }
    }
    
    /**
     * With a spec cached, the router message service starts only without cloud login, then views and
     * WLAN config refresh. Without one, the spec is fetched first.
     */
    public void refreshStatus() {
    	// Without cloud login, the message service is started on every successful refresh, which
    	// means on every resume.
    	if(checkModuleSpec()){  //初始化成功
    	    if(!MainApplication.isCloudLogin())  //非离线管理
    	        startRouterMsgService();  
            updateWlanViews();
            loadWlanConfig();
    	}else  //初始化不成功
    	    loadModuleSpec();
    }
    
    public void clearRouterInfo() {  //清除内存中的路由器信息
        // After this, checkModuleSpec returns false, so the next refreshStatus goes to
        // loadModuleSpec.
        MainApplication.setModuleSpec((ModuleSpecEntity) null);
        MainApplication.wlanWdsInfo = null;
        MainApplication.deviceInfo = null;
        MainApplication.hasNewPushMessage = false;
    }

    
    /**
     * Runs at most once until setBootupCheckEnabled(true) resets bootupShown. Messages are keyed
     * by the cloud device's MAC under cloud login and by user name otherwise.
     */
    public void showBootupMessages() { 
        if (!bootupShown) {
            bootupShown = true;
            if (MainApplication.isCloudLogin()) {  //离线管理状态
                if (MainApplication.cloudDeviceInfo != null) {
                    bootupMessages = MainApplication.getPushManager().getBootupMessages(MainApplication.cloudDeviceInfo.getMac());
                }
            } else {
                bootupMessages = MainApplication.getPushManager().getBootupMessages(PreferenceHelper.getUserEmail());
            }
            
            if (bootupMessages != null && bootupMessages.size() != 0) {
                LogUtil.debug("bootupMessage size " + bootupMessages.size());
                Iterator<AppPushMsgBroadcastEntity> it = bootupMessages.iterator();
                // Only the first message is shown here; the dismiss listener receives the iterator
                // and the dialog for what comes next.
                if (it.hasNext()) {
                    final AppPushMsgBroadcastEntity msg = it.next();

                    final WarningDialog dialog = new WarningDialog(this);
                    dialog.setCancelable(false);
                    String text = msg.content;
                    // The text is URL-decoded with the message's charset: GB2312 when charset
                    // matches that name ignoring case, UTF-8 otherwise. If any exception is
                    // thrown, including for a null charset, the raw content is kept.
                    try {
                        if (msg.charset.compareToIgnoreCase("gb2312") == 0) {
                            text = URLDecoder.decode(msg.content, "GB2312");
                        } else {
                            text = URLDecoder.decode(msg.content, "UTF-8");
                        }
                    } catch (Exception e) {
                    }

                    dialog.setContentText(text);
                    LogUtil.debug("bootup msgId " + msg.msgId);

                    // Firmware and plug-in messages use mode 3 with left and right buttons; any
                    // other type falls back to mode 1 with a single confirm button.
                    dialog.setButtonMode(3);
                    
                    dialog.getLeftButton().setText(R.string.welcome_update_dialog_ignore);
                    dialog.getRightButton().setText(R.string.welcome_update_dialog_update);
                    if (msg.msgType.compareTo("newFirmware") == 0) {
                        dialog.getLeftButton().setText(R.string.welcome_firmware_dialog_ignore);
                        dialog.getRightButton().setText(R.string.welcome_firmware_dialog_update);
                        dialog.getLeftButton().setOnClickListener(new FirmwareIgnoreClickListener(this, dialog));
                        dialog.getRightButton().setOnClickListener(new FirmwareUpdateClickListener(this, dialog));
                    } else if (msg.msgType.compareTo("newPlugIn") == 0) {
                        dialog.getLeftButton().setText(R.string.welcome_plugin_dialog_ignore);
                        dialog.getRightButton().setText(R.string.welcome_plugin_dialog_update);
                        dialog.getLeftButton().setOnClickListener(new PluginIgnoreClickListener(this, dialog));
                        dialog.getRightButton().setOnClickListener(new PluginUpdateClickListener(this, dialog));
                    } else {
                        dialog.setButtonMode(1);
                        dialog.getMiddleButton().setText(R.string.welcome_update_dialog_confirm);
                        dialog.getMiddleButton().setOnClickListener(new MessageConfirmClickListener(this, dialog, msg));
                    }

                    // Set for every message type, so the listener runs whichever button closes the
                    // dialog.
                    dialog.setOnDismissListener(new BootupDialogDismissListener(this, it, dialog));
                    dialog.show();
                }
            }
        }
    }
}
