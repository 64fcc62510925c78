/*
 * Drives a router status screen: it reads the router's module spec through MainApplication's
 * router communication object, works out which WLAN bands and endpoint-management features exist,
 * and shows the matching band rows and speed layout. onResume clears the paused flag, checks the
 * spec and app version, and starts a Timer that runs PeriodicRefreshTask every 6 seconds, while
 * fetch work runs as task objects on CachedThreadPool. A read/write lock guards the paused flag so
 * error and token dialogs are shown only while resumed; onPause sets the flag, cancels the timer
 * and unregisters the push receiver. Error codes map to string resources shown in one reused
 * dialog whose buttons lead to re-login or the init screen.
 */
package com.jaltatia.cloudrouter.activity.statussection;

import android.app.Activity;
import android.content.BroadcastReceiver;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.advancesetting.AboutActivity;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.entrysection.CloudDeviceActivity;
import com.jaltatia.cloudrouter.entity.RouterLoginRsp;
import com.jaltatia.cloudrouter.entity.RouterWlanWdsStatusEntity;
import com.jaltatia.cloudrouter.data.json.JsonUtils;
import com.jaltatia.cloudrouter.service.AppPushMsgBroadcastEntity;
import com.jaltatia.cloudrouter.service.RouterMsgService;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRouterStatusActivity extends Activity
{

   /**
    * Holds a single page, the WLAN page built in initViewPager; adapter is the WlanPagerAdapter
    * that page is added to.
    */
   private ViewPager pager;
   private WlanPagerAdapter adapter;

   /**
    * Its image switches to the indicator variant in onResume whenever
    * MainApplication.hasNewPushMessage is set.
    */
   ImageView allMsgIcon;
   private View backView;
   View netSettingView;

   TextView uploadSpeedValue;
   TextView uploadSpeedUnits;
   TextView downloadSpeedValue;
   TextView downloadSpeedUnits;
   TextView networkStateText;
   private LinearLayout speedLayout;

   /**
    * Set by onBackPressed and cleared again at the start of onResume.
    */
   boolean backPressed = false;

   /**
    * Band rows inside the inflated WLAN page; updateWlanViews shows one combination of them per
    * branch and hides noWlanView in every branch.
    */
   private View wlan2gView;
   private View wlan5gView;
   private View wlan5g1View,wlan5g4View;
   private View wlanBsView;
   private View noWlanView;

   /**
    * Created in onCreate; its write lock guards changes to paused, and its read lock is held while
    * deciding whether to show the error or token dialog.
    */
   private ReentrantReadWriteLock stateLock;

   /**
    * Set by loadModuleSpec: at most one of has5gChannel and has5g1Channel is true, and
    * has5g1Channel wins because the 5G count is not even queried when the 5G-1 count is positive.
    */
   boolean has5gChannel;
   boolean has5g1Channel;
   boolean hasWlanBs;

   /**
    * Drawable ids picked by applyNoSpeedLayout from either the nospeed set or the regular set;
    * they stay 0 until that method runs.
    */
   int backgroundRes;
   int linkExceptionRes;
   int wanDisconnectRes;
   int wdsDisconnectRes;
   int wdsConnectingRes;
   int wdsConnectedRes;
   String routerId;
   /**
    * Written only under stateLock's write lock, in markPaused and onResume.
    */
   boolean paused;
   boolean tokenExpired;

   WarningDialog notSupportDialog;
   ArrayList<AppPushMsgBroadcastEntity> pushMessages = null;

   Handler uiHandler;
   /**
    * Created in onResume, cancelled and nulled in markPaused; a cancelled java.util.Timer cannot
    * schedule again, so the null check in onResume is what gives each resume a fresh Timer.
    */
   Timer refreshTimer;
   Runnable refreshTask;

   /**
    * Created lazily by showLoadingAndFetch; dismissed on pause, on the token-error path and before
    * the not-supported dialog appears.
    */
   ProcessDialog loadingDialog = null;
   /**
    * Created once by ensureErrorDialog in onCreate and then reused; each handler resets its text,
    * button mode and listeners before showing it.
    */
   SingleInstanceDialog errorDialog = null;

   int unusedCountN;
   int unusedCountO;
   int unusedCountP;
   int unusedCountQ;
   int unusedCountR;
   int unusedCountS;
   int unusedCountT;
   int unusedCountU;
   int unusedCountV;
   int unusedCountW;
   int unusedCountX;
   int unusedCountY;
   int unusedCountZ;

   TextView guestWlanValue;
   
   RouterWlanWdsStatusEntity wdsStatusLast;
   RouterWlanWdsStatusEntity wdsStatusPrevious;
   RouterWlanWdsStatusEntity wdsStatus;
   RouterWlanWdsStatusEntity wdsStatusBackup;

   /**
    * One permit; onCreate recreates it and resets loading each time the activity is created.
    */
   Semaphore loadSemaphore;
   boolean loading = false;

   boolean bootupChecked = false;

   private BroadcastReceiver pushReceiver;

   /**
    * Builds the UI handler, refresh runnable and push receiver before onCreate, each bound to this
    * activity, so onResume and onPause register and unregister the same receiver instance.
    */
   public TPRouterStatusActivity( ) {
      super();
      uiHandler = new UiHandler(this);
      refreshTask = new RefreshRunnable(this);
      pushReceiver = new PushMsgReceiver(this);
   }

   /**
    * Request code 1 routes the about page's result back to this activity.
    */
   final void openAboutPage() {
      Intent intent = new Intent(TPRouterStatusActivity.this, AboutActivity.class);
      startActivityForResult(intent, 1);
   }

   /**
    * The log entry is tagged with CloudDeviceActivity's class name rather than this class; calling
    * startService on a running service just delivers another start request.
    */
   final void startMsgService() {
      Intent intent = new Intent(TPRouterStatusActivity.this, RouterMsgService.class);
      LogUtil.debugWithTag(CloudDeviceActivity.class.getName(), "startRouterMsgService token ");
      startService(intent);
   }

   /**
    * Both branches stop the message service by broadcast and return to InitAppActivity with
    * CLEAR_TOP before finishing; cloud login clears the router token and sends login type 7, local
    * login clears the cloud token and sends type 6.
    */
   final void logoutToInit() {
      if (MainApplication.isCloudLogin()) {
         MainApplication.sendStopServiceBroadcast();
         PreferenceHelper.clearRouterAccessToken();
         Intent intent = new Intent(TPRouterStatusActivity.this, InitAppActivity.class);
         intent.putExtra("extra_login_type", 7);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
      } else {
         MainApplication.sendStopServiceBroadcast();
         PreferenceHelper.clearCloudAccessToken();
         Intent intent = new Intent(TPRouterStatusActivity.this, InitAppActivity.class);
         intent.putExtra("extra_login_type", 6);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
      }
   }

   /**
    * Sets both listeners, the generic text and two-button mode on the shared error dialog, then
    * shows it only when not paused; holding the read lock keeps markPaused or onResume from
    * changing paused during the check.
    */
   final void showTokenDialog() {
      errorDialog.getLeftButton().setOnClickListener(new TokenDialogLeftClickListener(this));
      errorDialog.getRightButton().setOnClickListener(new TokenDialogRightClickListener(this));
      errorDialog.setContentText(R.string.dialog_activity_title);
      errorDialog.setButtonMode(2);
      stateLock.readLock().lock();
      if (!paused && (errorDialog != null)) {
         errorDialog.show();
      }
      stateLock.readLock().unlock();
   }

   /**
    * Marks the activity paused first, which cancels the refresh timer and keeps error dialogs from
    * showing, then clears the cached spec and WLAN values before leaving. Cloud login keeps both
    * tokens and sends login type 8; local login clears the cloud token, stops the service and
    * sends type 10.
    */
   final void resetAndRelogin() {
      markPaused();
      clearModuleSpec();
      if (MainApplication.isCloudLogin()) {
         Intent intent = new Intent(TPRouterStatusActivity.this, InitAppActivity.class);
         intent.putExtra("extra_login_type", 8);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
      } else {
         PreferenceHelper.clearCloudAccessToken();
         MainApplication.sendStopServiceBroadcast();
         Intent intent = new Intent(TPRouterStatusActivity.this, InitAppActivity.class);
         intent.putExtra("extra_login_type", 10);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
         finish();
      }
   }


   /**
    * Codes -20651 and -20675 skip the dialog: the loading dialog is dismissed, the service
    * stopped, the router token cleared, a toast picked by which of the two codes arrived, and
    * account login opened. Any other code looks up a string named error_ plus its absolute value,
    * so -40401 gives error_40401; a missing resource returns id 0 and falls back to
    * dialog_activity_title.
    */
   final void handleErrorCode(int errorCode) {
      if (errorCode == -20651 || errorCode == -20675) {
         if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
         }
         MainApplication.sendStopServiceBroadcast();
         PreferenceHelper.clearRouterAccessToken();
         ToastUtil.showToast((errorCode == -20651) ? R.string.token_time_out_notice : R.string.cloud_relogin_router);
         AppUtil.gotoAccountLogin(this);
      } else {
         int strId = getResources().getIdentifier("error_" + Math.abs(errorCode), "string", "com.jaltatia.cloudrouter");
         if (strId == 0) {
            strId = R.string.dialog_activity_title;
         }
         errorDialog.setContentText(strId);
         errorDialog.setButtonMode(2);
         // For -40401 the sub-code comes from the router's authentication data: a failed read
         // keeps the generic title with two buttons, -40408 and -40404 both show error_40404,
         // -40406 shows error_40406, and any other value shows error_40401, these last three with
         // one button.
         if (errorCode == -40401) {
            int cgiCode = MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "code").getErrorCode();
            int cgiRet = MainApplication.getRouterComm().getSlpIntValue("authentication", "data", "code").getIntValue();
            if (cgiCode != 0) {
               errorDialog.setContentText(R.string.dialog_activity_title);
            } else if (cgiRet == -40408 || cgiRet == -40404) {
               errorDialog.setContentText(R.string.error_40404);
               errorDialog.setButtonMode(1);
            } else if (cgiRet == -40406) {
               errorDialog.setContentText(R.string.error_40406);
               errorDialog.setButtonMode(1);
            } else {
               errorDialog.setContentText(R.string.error_40401);
               errorDialog.setButtonMode(1);
            }
         }
         // These five codes get a separate left-button listener; every other code gets middle and
         // left listeners instead, and all codes share the same right-button listener class.
         if (errorCode == -20501 || errorCode == -20507 || errorCode == -20506
               || errorCode == -20001 || errorCode == -20002) {
            errorDialog.getLeftButton().setOnClickListener(new ErrorCodeSessionLeftButtonListener(this));
         } else {
            errorDialog.getMiddleButton().setOnClickListener(new ErrorCodeSingleButtonListener(this));
            errorDialog.getLeftButton().setOnClickListener(new ErrorCodeLeftButtonListener(this));
         }
         errorDialog.getRightButton().setOnClickListener(new ErrorCodeRightButtonListener(this));
         // While paused the dialog is fully configured but stays hidden.
         stateLock.readLock().lock();
         if (!paused && (errorDialog != null)) {
            errorDialog.show();
         }
         stateLock.readLock().unlock();
      }
   }

   /**
    * Same mapping as handleErrorCode, except the -40401 sub-code comes from parsing respStr as a
    * login response instead of a router query, and the ErrorRsp listener classes are used.
    */
   final void handleErrorResponse(int errorCode, String respStr) {
      if (errorCode == -20651 || errorCode == -20675) {
         if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
         }
         MainApplication.sendStopServiceBroadcast();
         PreferenceHelper.clearRouterAccessToken();
         ToastUtil.showToast((errorCode == -20651) ? R.string.token_time_out_notice : R.string.cloud_relogin_router);
         AppUtil.gotoAccountLogin(this);
      } else {
         int strId = getResources().getIdentifier("error_" + Math.abs(errorCode), "string", "com.jaltatia.cloudrouter");
         if (strId == 0) {
            strId = R.string.dialog_activity_title;
         }
         errorDialog.setContentText(strId);
         errorDialog.setButtonMode(2);
         if (errorCode == -40401) {
            RouterLoginRsp loginRsp = JsonUtils.parseLoginRsp(respStr);
            // A response without data is treated like a failed sub-code read: generic title and
            // two buttons.
            if (loginRsp.data == null) {
               errorDialog.setContentText(R.string.dialog_activity_title);
            } else if (loginRsp.data.code == -40408 || loginRsp.data.code == -40404) {
               errorDialog.setContentText(R.string.error_40404);
               errorDialog.setButtonMode(1);
            } else if (loginRsp.data.code == -40406) {
               errorDialog.setContentText(R.string.error_40406);
               errorDialog.setButtonMode(1);
            } else {
               errorDialog.setContentText(R.string.error_40401);
               errorDialog.setButtonMode(1);
            }
         }
         if (errorCode == -20501 || errorCode == -20507 || errorCode == -20506
               || errorCode == -20001 || errorCode == -20002) {
            errorDialog.getLeftButton().setOnClickListener(new ErrorRspSessionLeftButtonListener(this));
         } else {
            LogUtil.debugWithTag(TPRouterStatusActivity.class.getName(),
                  "error code not equal 20501 20507 20506");
            errorDialog.getMiddleButton().setOnClickListener(new ErrorRspSingleButtonListener(this));
            errorDialog.getLeftButton().setOnClickListener(new ErrorRspLeftButtonListener(this));
         }
         errorDialog.getRightButton().setOnClickListener(new ErrorRspRightButtonListener(this));
         stateLock.readLock().lock();
         if (!paused && (errorDialog != null)) {
            errorDialog.show();
         }
         stateLock.readLock().unlock();
      }
   }

   /**
    * Hiding speed also sets the net-setting area to 360dp, gives the state text a bottom margin of
    * -30dp and makes the speed row INVISIBLE, which keeps its space, rather than GONE. The casts
    * need netSettingView's parent to be a LinearLayout and networkStateText's parent a
    * RelativeLayout.
    */
   final void applyNoSpeedLayout(boolean hideSpeed) {
      if ((hideSpeed)) {
         backgroundRes = R.drawable.router_status_backgroud_nospeed;
         linkExceptionRes = R.drawable.router_status_network_link_exception_nospeed;
         wanDisconnectRes = R.drawable.router_status_wan_not_connect_nospeed;
         wdsConnectedRes = R.drawable.router_status_wds_connected_nospeed;
         wdsConnectingRes = R.drawable.router_status_wds_connecting_nospeed;
         wdsDisconnectRes = R.drawable.router_status_wds_disconnect_nospeed;
         LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) netSettingView.getLayoutParams();
         linearParams.height = AppUtil.dpToPx(360.0F);
         netSettingView.setLayoutParams(linearParams);
         RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) networkStateText.getLayoutParams();
         relativeParams.setMargins(0, 0, 0, -AppUtil.dpToPx(30.0F));
         networkStateText.setLayoutParams(relativeParams);
         speedLayout.setVisibility(View.INVISIBLE);
      } else {
         backgroundRes = R.drawable.router_status_backgroud;
         linkExceptionRes = R.drawable.router_status_network_link_exception;
         wanDisconnectRes = R.drawable.router_status_wan_not_connect;
         wdsConnectedRes = R.drawable.router_status_wds_connected;
         wdsConnectingRes = R.drawable.router_status_wds_connecting;
         wdsDisconnectRes = R.drawable.router_status_wds_disconnect;
         speedLayout.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Must run before loadModuleSpec, because its applyNoSpeedLayout call uses netSettingView,
    * networkStateText and speedLayout.
    */
   private void bindSpeedViews() {
      uploadSpeedValue = (TextView) findViewById(R.id.router_status_upload_speed_value);
      uploadSpeedUnits = (TextView) findViewById(R.id.router_status_upload_speed_units);
      downloadSpeedValue = (TextView) findViewById(R.id.router_status_download_speed_value);
      downloadSpeedUnits = (TextView) findViewById(R.id.router_status_download_speed_units);
      netSettingView = findViewById(R.id.router_status_netsetting);
      networkStateText = (TextView) findViewById(R.id.router_status_network_state);
      speedLayout = (LinearLayout) findViewById(R.id.router_status_speed_layout);
   }

   /**
    * Inflates the single WLAN page without a parent and adds it to the adapter; the band rows and
    * guest value are looked up inside that page rather than through the activity.
    */
   private void initViewPager() {
      pager = (ViewPager) findViewById(R.id.router_status_viewpager);
      adapter = new WlanPagerAdapter(this);
      pager.setAdapter(adapter);
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      View wlanPageView = inflater.inflate(R.layout.viewpage_page_wlan, null);
      View wlanHostView = wlanPageView.findViewById(R.id.viewpage_host_wlan);
      wlanHostView.setOnClickListener(new HostWlanClickListener(this));
      wlan2gView = wlanPageView.findViewById(R.id.status_viewpager_host_wlan_2g_value);
      wlan5gView = wlanPageView.findViewById(R.id.status_viewpager_host_wlan_5g_value);
      wlan5g1View = wlanPageView.findViewById(R.id.status_viewpager_host_wlan_5g1_value);
      wlan5g4View = wlanPageView.findViewById(R.id.status_viewpager_host_wlan_5g4_value);
      wlanBsView = wlanPageView.findViewById(R.id.status_viewpager_host_wlan_bs_value);
      noWlanView = wlanPageView.findViewById(R.id.status_viewpager_host_no_wlan);
      guestWlanValue = (TextView) wlanPageView.findViewById(R.id.status_viewpager_guest_wlan_value);
      View guestHostView = wlanPageView.findViewById(R.id.viewpage_guest_wlan);
      guestHostView.setOnClickListener(new GuestWlanClickListener(this));
      adapter.addPage(wlanPageView);
   }

   private void initTopBar() {
      backView = findViewById(R.id.status_back_iv);
      backView.setOnClickListener(new BackClickListener(this));
      allMsgIcon = (ImageView) findViewById(R.id.router_all_msg);
      allMsgIcon.setOnClickListener(new AllMsgClickListener(this));
   }

   /**
    * Builds the error dialog once with generic text, two buttons and their labels; it is not
    * cancelable, so only its buttons or code can close it.
    */
   private void ensureErrorDialog() {
      if (errorDialog == null) {
         errorDialog = new SingleInstanceDialog(this);
         errorDialog.setCancelable(false);
         errorDialog.setContentText(R.string.dialog_activity_title);
         errorDialog.setButtonMode(2);
         errorDialog.setContentGravity(1);
         errorDialog.getLeftButton().setText(R.string.dialog_activity_left_btn);
         errorDialog.getRightButton().setText(R.string.dialog_activity_right_btn);
      }
   }

   final void openRouterLog() {
      Intent intent = new Intent(this, RouterLogActivity.class);
      startActivity(intent);
   }

   /**
    * Runs StatusRefreshTask off the UI thread on the shared cached pool; the other run*Task
    * methods follow the same pattern for their own task classes.
    */
   final void runStatusTask() {
      StatusRefreshTask fetchTask = new StatusRefreshTask(this);
      CachedThreadPool.getExecutor().execute(fetchTask);
   }

   /**
    * Used when no module spec is cached yet: dismisses any error dialog so the two don't overlap,
    * shows the non-cancelable loading dialog if not already showing, and starts SpecLoadTask on
    * the pool.
    */
   final void showLoadingAndFetch() {
      if (loadingDialog == null) {
         loadingDialog = ProcessDialog.create(this);
         loadingDialog.setCancelable(false);
      }
      if (errorDialog != null && errorDialog.isShowing()) {
         errorDialog.dismiss();
      }
      if (!loadingDialog.isShowing()) {
         loadingDialog.show();
      }
      SpecLoadTask specTask = new SpecLoadTask(this);
      CachedThreadPool.getExecutor().execute(specTask);
   }

   /**
    * Copies the module spec into this activity's band flags and the MainApplication feature flags.
    * With no cached spec it returns without changing anything, so all flags keep their earlier
    * values.
    */
   final void loadModuleSpec() {
      if (MainApplication.getModuleSpec() == null) {
         return;
      }
      int wireless5g1Channel = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "module_spec","wireless5g_1_channel", 0);
      LogUtil.debug("wireless5g_1_channel: " + wireless5g1Channel);
      // Example: a wireless5g_1_channel count of 2 sets has5g1Channel and skips the
      // wireless5g_channel query; a count of 0 falls through to that second query.
      if (wireless5g1Channel > 0) {
         has5g1Channel = true;
         has5gChannel = false;
      } else {
         int wireless5gChannel = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "module_spec", "wireless5g_channel", 0);
         LogUtil.debug("wireless5g_channel: " + wireless5gChannel);
         if (wireless5gChannel > 0) {
            has5gChannel = true;
            has5g1Channel = false;
         } else {
            has5gChannel = false;
            has5g1Channel = false;
         }
      }

      // wlan_bs counts as present only when the read succeeds and its value is exactly 1; a read
      // error or any other value clears the flag.
      int errorCode = MainApplication.getRouterComm().getSlpIntValue("function", "module_spec", "wlan_bs").getErrorCode();
      int queryValue = MainApplication.getRouterComm().getSlpIntValue("function", "module_spec", "wlan_bs").getIntValue();
      if (errorCode != 0) {
         hasWlanBs = false;
      } else {
         if (queryValue == 1) {
            hasWlanBs = true;
         } else {
            hasWlanBs = false;
         }
      }

      // When getSlpEptManage returns 1, each ept_manage instance holds an integer index into the
      // property's display-name list, and those names drive the feature flags. Instances whose
      // read fails are skipped.
      int commonApi2 = MainApplication.getRouterComm().getSlpEptManage();
      if (commonApi2 == 1) {

         int manageResultCount = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "module_spec", "ept_manage", 0);
         SlpPropertyEntity slpPropertyEntity = MainApplication.getRouterComm().getSlpProperty("function", "module_spec", "ept_manage").getSlpPropertyEntity();
         ArrayList<String> supportEptManageList = new ArrayList<String>();
         for (int i = 0; i < manageResultCount; i++) {
            int queryValueResult = MainApplication.getRouterComm().getSlpIntValueAt("function", "module_spec", "ept_manage", 0, i).getErrorCode();
            if (queryValueResult == 0) {
               int queryValue2 = MainApplication.getRouterComm().getSlpIntValueAt("function", "module_spec", "ept_manage", 0, i).getIntValue();
               // Example: an instance value of 2 picks the third display name.
               String queryProperty = (String) slpPropertyEntity.getDisplayNameList().get(queryValue2);
               supportEptManageList.add(queryProperty);
            }
         }
         // All four sub-feature flags are reset before matching, so only names present in this
         // spec turn them on. Example: names block_ept and plan_rule enable block control and plan
         // rules while speed control and domain rules stay false; duplicate names change nothing.
         MainApplication.sSupportEptManage = true;
         MainApplication.sSupportBlockCtrl = false;
         MainApplication.sSupportSpeedCtrl = false;
         MainApplication.sSupportPlanRule = false;
         MainApplication.sSupportDomainRule = false;
         for (int i = 0; i < supportEptManageList.size(); i++) {
            if (supportEptManageList.get(i).toString().equals("block_ept")) {
               MainApplication.sSupportBlockCtrl = true;
            }
            if (supportEptManageList.get(i).toString().equals("speed_ctrl")) {
               MainApplication.sSupportSpeedCtrl = true;
            }
            if (supportEptManageList.get(i).toString().equals("plan_rule")) {
               MainApplication.sSupportPlanRule = true;
            }
            if (supportEptManageList.get(i).toString().equals("domain_rule")) {
               MainApplication.sSupportDomainRule = true;
            }
         }

      } else {
         MainApplication.sSupportEptManage = false;
         MainApplication.sSupportBlockCtrl = false;
         MainApplication.sSupportSpeedCtrl = false;
         MainApplication.sSupportPlanRule = false;
         MainApplication.sSupportDomainRule = false;
      }

      LogUtil.debug("MainApplication.sSupportEptManage:" + MainApplication.sSupportEptManage+
            "\nMainApplication.sSupportBlockCtrl:" + MainApplication.sSupportBlockCtrl +
            "\nMainApplication.sSupportSpeedCtrl:" + MainApplication.sSupportSpeedCtrl +
            "\nMainApplication.sSupportPlanRule:" + MainApplication.sSupportPlanRule +
            "\nMainApplication.sSupportDomainRule:" + MainApplication.sSupportDomainRule);

      // OR-ing means a zero hnat count here never clears a true value set earlier.
      int queryHnat = MainApplication.getRouterComm().getSlpNumInstanceForProperty("function", "module_spec", "hnat", 0);
      MainApplication.sSupportHnat |= (queryHnat > 0);
      LogUtil.debug("MainApplication.sSupportHnat:" + MainApplication.sSupportHnat);

      // With hnat, HnatLoadTask is started on the pool instead of calling applyNoSpeedLayout here.
      // Example without hnat: sSupportEptManage true with sSupportSpeedCtrl false hides the speed
      // row, while no endpoint management at all keeps it.
      if (MainApplication.sSupportHnat) {
         fetchHnatSpec();
      } else {
         // the speed area is hidden when endpoint management exists without speed control
         applyNoSpeedLayout(MainApplication.sSupportEptManage && !MainApplication.sSupportSpeedCtrl);
      }
   }

   private void fetchHnatSpec() {
      HnatLoadTask hnatTask = new HnatLoadTask(this);
      CachedThreadPool.getExecutor().execute(hnatTask);
   }

   /**
    * Chooses one WLAN layout in priority order: the wlan_bs row when the router has it and it is
    * enabled, then 2G plus 5G, then 2G plus 5G-1 and 5G-4, else 2G alone. Each shown row takes its
    * SSID from MainApplication and a colored or gray icon from its on flag. Returns without
    * touching any view when no spec is cached.
    */
   final void updateWlanViews() {
      if (MainApplication.getModuleSpec() == null) {
         return;
      }
      if (hasWlanBs && MainApplication.sWlanBsEnabled) {
         hideViews(wlan2gView, wlan5gView, wlan5g1View, wlan5g4View, noWlanView);
         showViews(wlanBsView);
         TextView wlanBsSsidView = (TextView) wlanBsView.findViewById(R.id.status_viewpager_host_wlan_bs_tv);
         wlanBsSsidView.setText(MainApplication.sWlanBsSsid);
         if (MainApplication.sWlanBsOn) {
            wlanBsSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlanBsSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
      } else if (has5gChannel) {
         hideViews(wlan5g1View, wlan5g4View, wlanBsView, noWlanView);
         showViews(wlan2gView, wlan5gView);
         TextView wlan2gSsidView = (TextView) wlan2gView.findViewById(R.id.status_viewpager_host_wlan_2g_tv);
         wlan2gSsidView.setText(MainApplication.sWlan2gSsid);
         if (MainApplication.sWlan2gOn) {
            wlan2gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlan2gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
         TextView wlan5gSsidView = (TextView) wlan5gView.findViewById(R.id.status_viewpager_host_wlan_5g_tv);
         wlan5gSsidView.setText(MainApplication.sWlan5gSsid);
         if (MainApplication.sWlan5gOn) {
            wlan5gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlan5gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
      } else if (has5g1Channel) {
         hideViews(wlan5gView, wlanBsView, noWlanView);
         showViews(wlan2gView, wlan5g1View, wlan5g4View);
         TextView wlan2gSsidView = (TextView) wlan2gView.findViewById(R.id.status_viewpager_host_wlan_2g_tv);
         wlan2gSsidView.setText(MainApplication.sWlan2gSsid);
         if (MainApplication.sWlan2gOn) {
            wlan2gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlan2gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
         TextView wlan5g1SsidView = (TextView) wlan5g1View.findViewById(R.id.status_viewpager_host_wlan_5g1_tv);
         wlan5g1SsidView.setText(MainApplication.sWlan5g1Ssid);
         if (MainApplication.sWlan5g1On) {
            wlan5g1SsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlan5g1SsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
         TextView wlan5g4SsidView = (TextView) wlan5g4View.findViewById(R.id.status_viewpager_host_wlan_5g4_tv);
         wlan5g4SsidView.setText(MainApplication.sWlan5g4Ssid);
         if (MainApplication.sWlan5g4On) {
            wlan5g4SsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlan5g4SsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
      } else {
         hideViews(wlan5gView, wlan5g1View, wlan5g4View, wlanBsView, noWlanView);
         showViews(wlan2gView);
         TextView wlan2gSsidView = (TextView) wlan2gView.findViewById(R.id.status_viewpager_host_wlan_2g_tv);
         wlan2gSsidView.setText(MainApplication.sWlan2gSsid);
         if (MainApplication.sWlan2gOn) {
            wlan2gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img), null, null, null);
         } else {
            wlan2gSsidView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wlan_status_img_gray), null, null, null);
         }
      }
   }


   /**
    * Not a pure check: when a spec is cached it also runs loadModuleSpec.
    */
   private boolean isSpecLoaded() {
      if (MainApplication.getModuleSpec() == null)
         return false;
      loadModuleSpec();
      return true;
   }

   /**
    * Built once with its labels and listeners; any loading dialog is dismissed first. Unlike the
    * error dialog, it is shown without checking paused.
    */
   final void showNotSupportDialog() {
      if (notSupportDialog == null) {
         notSupportDialog = new WarningDialog(this);
         notSupportDialog.setContentText(R.string.app_not_support_dialog_content);
         notSupportDialog.setButtonMode(2);
         notSupportDialog.getLeftButton().setText(R.string.app_not_support_dialog_left_button);
         notSupportDialog.getLeftButton().setOnClickListener(new NotSupportLeftClickListener(this));
         notSupportDialog.getRightButton().setText(R.string.app_not_support_dialog_right_button);
         notSupportDialog.getRightButton().setOnClickListener(new NotSupportRightClickListener(this));
      }
      if ((loadingDialog != null) && (loadingDialog.isShowing())) {
         loadingDialog.dismiss();
      }
      notSupportDialog.show();
   }

   /**
    * Goes to InitAppActivity with login type 8 and CLEAR_TOP, without touching tokens, the cached
    * spec or the paused state.
    */
   final void redirectToInitType8() {
      Intent intent = new Intent(TPRouterStatusActivity.this, InitAppActivity.class);
      intent.putExtra("extra_login_type", 8);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }

   /**
    * Same navigation as redirectToInitType8 but with login type 10.
    */
   final void redirectToInitType10() {
      Intent intent = new Intent(TPRouterStatusActivity.this, InitAppActivity.class);
      intent.putExtra("extra_login_type", 10);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }

   /**
    * Called from onResume. Without a cached spec it shows the loading dialog and fetches one; with
    * a spec, its app_version string goes to MainApplication.isAllowed, and an allowed version
    * starts the refresh path while any other shows the not-supported dialog.
    */
   public void checkAppVersion() {
      if (!isSpecLoaded()) {
         showLoadingAndFetch();
      } else {
         LogUtil.debugWithTag("hah", MainApplication.getRouterComm().getSlpStringValue("function","module_spec","app_version").getStringValue());
         if (MainApplication.isAllowed(MainApplication.getRouterComm().getSlpStringValue("function","module_spec","app_version").getStringValue())) {
            // The router message service is started only without cloud login.
            if (!MainApplication.isCloudLogin()) {
               startMsgService();
            }
            loadModuleSpec();
            // Must follow loadModuleSpec, since it reads the band flags that call sets.
            updateWlanViews();
            runStatusTask();
         } else {
            showNotSupportDialog();
         }
      }
   }
   public void runHnatTask() {
      HnatTask hnatTask = new HnatTask(this);
      CachedThreadPool.getExecutor().execute(hnatTask);
   }
   public void runModuleTask() {
      ModuleSpecTask moduleTask = new ModuleSpecTask(this);
      CachedThreadPool.getExecutor().execute(moduleTask);
   }
   public void runSpeedTask() {
      SpeedRefreshTask fetchTask = new SpeedRefreshTask(this);
      CachedThreadPool.getExecutor().execute(fetchTask);
   }
   public void runLogTask() {
      LogFetchTask fetchTask = new LogFetchTask(this);
      CachedThreadPool.getExecutor().execute(fetchTask);
   }
   public void runMsgTask() {
      MsgFetchTask msgTask = new MsgFetchTask(this);
      CachedThreadPool.getExecutor().execute(msgTask);
   }
   /**
    * Both post their runnables to the UI thread, so background tasks can call them to update
    * views.
    */
   public void postUiUpdateA() {
      runOnUiThread(new UiUpdateRunnableA(this));
   }
   public void postUiUpdateB() {
      runOnUiThread(new UiUpdateRunnableB(this));
   }
   /**
    * Sets paused under the write lock, then cancels the refresh timer so no further
    * PeriodicRefreshTask runs are scheduled; a run already in progress is not stopped by cancel.
    */
   public void markPaused() {
      stateLock.writeLock().lock();
      paused = true;
      stateLock.writeLock().unlock();
      if (refreshTimer != null) {
         refreshTimer.cancel();
         refreshTimer = null;
      }
   }
   /**
    * Resets the cached spec, every WLAN SSID and on flag, and the new-push-message flag. Because
    * loadModuleSpec and updateWlanViews return early on a null spec, band flags and views keep
    * their last values until a new spec is loaded.
    */
   public void clearModuleSpec() {
      MainApplication.setModuleSpec(null);
      MainApplication.sWlan2gSsid = null;
      MainApplication.sWlan2gOn = false;
      MainApplication.sWlan5gSsid = null;
      MainApplication.sWlan5gOn = false;
      MainApplication.sWlan5g1Ssid = null;
      MainApplication.sWlan5g1On = false;
      MainApplication.sWlan5g4Ssid = null;
      MainApplication.sWlan5g4On = false;
      MainApplication.sWlanBsSsid = null;
      MainApplication.sWlanBsEnabled = false;
      MainApplication.sWlanBsOn = false;
      MainApplication.hasNewPushMessage = false;
   }

   public void runWlanTask() {
      WlanRefreshTask fetchTask = new WlanRefreshTask(this);
      CachedThreadPool.getExecutor().execute(fetchTask);
   }

   /**
    * Makes each argument VISIBLE; an empty call does nothing and a null element throws.
    */
   public void showViews(View... views) {
      for (int i = 0; i < views.length; i++) {
         View view = views[i];
         view.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Uses GONE rather than INVISIBLE, so hidden rows take no layout space.
    */
   public void hideViews(View... views) {
      for (int i = 0; i < views.length; i++) {
         View view = views[i];
         view.setVisibility(View.GONE);
      }
   }

   /**
    * Runs at most once per activity instance; onCreate resets the guard. Cloud login keys messages
    * by the current cloud device's MAC, and local login by the saved device id. With cloud login
    * and no current cloud device, nothing is shown.
    */
   public void showBootupMessages() {
      if (bootupChecked) {
         return;
      }
      bootupChecked = true;
      if (MainApplication.isCloudLogin()) {
         if (MainApplication.cloudDeviceInfo != null) {
            pushMessages = MainApplication.getPushManager().getBootupMessages(
                  MainApplication.cloudDeviceInfo.getMac());
         }
      } else {
         pushMessages = MainApplication.getPushManager().getBootupMessages(
               PreferenceHelper.getRecentlyDevice());
      }
      if (pushMessages == null || pushMessages.size() == 0) {
         return;
      }
      LogUtil.debug("bootupMessage size " + pushMessages.size());
      // Only the first message is shown here because of the break below; the iterator goes to the
      // dismiss listener together with the dialog, so it keeps its position just past that first
      // entry.
      for (Iterator<AppPushMsgBroadcastEntity> iterator = pushMessages.iterator(); iterator
            .hasNext(); ) {
         AppPushMsgBroadcastEntity entity = iterator.next();
         final WarningDialog dialog = new WarningDialog(
               this);
         dialog.setCancelable(false);
         // Decodes as GB2312 when the encode field says so, case-insensitively, and as UTF-8 for
         // every other value.
         String decodeString = entity.content;
         try {
            if (entity.encode.compareToIgnoreCase("gb2312") == 0) {
               decodeString = URLDecoder.decode(entity.content, "GB2312");
            } else {
               decodeString = URLDecoder.decode(entity.content, "UTF-8");
            }
         } catch (Exception e) {
            // the undecoded text is shown instead
         }
         dialog.setContentText(decodeString);
         LogUtil.debug("bootup msgId " + entity.msgId);
         dialog.setContentGravity(3);
         dialog.getLeftButton().setText(R.string.welcome_update_dialog_ignore);
         dialog.getRightButton().setText(R.string.welcome_update_dialog_update);
         // newFirmware and newPlugIn events get ignore/update buttons with their own listeners;
         // any other event switches to a single confirm button whose listener also receives the
         // message entity.
         if (entity.event.compareTo("newFirmware") == 0) {
            dialog.getLeftButton().setText(
                  R.string.welcome_firmware_dialog_ignore);
            dialog.getRightButton().setText(
                  R.string.welcome_firmware_dialog_update);
            dialog.getLeftButton().setOnClickListener(
                  new FirmwareIgnoreClickListener(this, dialog));
            dialog.getRightButton().setOnClickListener(
                  new FirmwareUpdateClickListener(this, dialog));
         } else if (entity.event.compareTo("newPlugIn") == 0) {
            dialog.getLeftButton().setText(
                  R.string.welcome_plugin_dialog_ignore);
            dialog.getRightButton().setText(
                  R.string.welcome_plugin_dialog_update);
            dialog.getLeftButton().setOnClickListener(
                  new PluginIgnoreClickListener(this, dialog));
            dialog.getRightButton().setOnClickListener(
                  new PluginUpdateClickListener(this, dialog));
         } else {
            dialog.setButtonMode(1);
            dialog.getMiddleButton().setText(R.string.welcome_update_dialog_confirm);
            dialog.getMiddleButton().setOnClickListener(
                  new BootupMsgConfirmClickListener(this, dialog, entity));
         }
         dialog.setOnDismissListener(new BootupMsgDismissListener(this, iterator, dialog));
         dialog.show();
         break;
      }
   }

   @Override
   public boolean dispatchTouchEvent(final MotionEvent ev) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
         View v = getCurrentFocus();
         InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
         if (ViewUtils.isTouchOutside(v, ev)) {
            ViewUtils.hideKeyboard(v.getWindowToken(), imm);
         }
      }
      return super.dispatchTouchEvent(ev);
   }

   @Override
   public void onBackPressed() {
      backPressed = true;
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addCategory(Intent.CATEGORY_HOME);
      startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_router_status);
      paused = false;
      routerId = null;
      stateLock = new ReentrantReadWriteLock();
      bindSpeedViews();
      initViewPager();
      initTopBar();
      ensureErrorDialog();
      loadModuleSpec();
      updateWlanViews();
      loadSemaphore = new Semaphore(1);
      loading = false;
      bootupChecked = false;
   }

   @Override
   protected void onDestroy() {
      if ((notSupportDialog != null) && (notSupportDialog.isShowing())) {
         notSupportDialog.dismiss();
      }
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      super.onPause();
      markPaused();
      unregisterReceiver(pushReceiver);
      if ((loadingDialog != null) && (loadingDialog.isShowing())) {
         loadingDialog.dismiss();
      }
   }

   @Override
   protected void onResume() {
      LogUtil.debug("onResume");
      super.onResume();
      backPressed = false;
      // paused is cleared before checkAppVersion so that any error dialog it triggers can show.
      stateLock.writeLock().lock();
      paused = false;
      stateLock.writeLock().unlock();
      checkAppVersion();
      if (MainApplication.hasNewPushMessage) {
         allMsgIcon.setImageResource(R.drawable.status_all_log_img_indicator);
      } else {
         allMsgIcon.setImageResource(R.drawable.status_all_log_img);
      }
      // The first PeriodicRefreshTask run starts with no delay and then repeats every 6000 ms
      // until markPaused cancels the timer.
      if (refreshTimer == null) {
         refreshTimer = new Timer();
         refreshTimer.schedule(new PeriodicRefreshTask(this), 0L,
               6000L);
      }
      // Passing a permission name means only senders holding that permission can deliver this
      // broadcast to the receiver.
      registerReceiver(pushReceiver, new IntentFilter(
            "com.jaltatia.cloudapp.msgpush"),
            "com.jaltatia.permission.SEND_PUSH_MSG", null);
   }

}
