/*
 * Entry screen that decides which page the app opens. onCreate reads extra_login_type: types 3 to
 * 10 either finish or forward at once to the tab host, router login, cloud login, device list,
 * router select or cloud settings. Any other value shows the boot animation and queues a delayed
 * message to handler. onTwoThreadsFinished routes on the shared cloud and router flags, the
 * discovered routers and loginType, falling back to checkBootupStatus, which starts an app-update
 * check and gates entry on a stored minimum version code. The update and error dialogs are built
 * on first use, and the one shown last is kept in currentDialog.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.cloudrouter.api.CloudAccountApi;
import com.jaltatia.cloudrouter.api.CloudEventListener;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.service.CloudMsgPushService;
import com.jaltatia.cloudrouter.util.PreferenceHelper;
import com.jaltatia.cloudrouter.util.DeviceListenerInterface;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import com.jaltatia.cloudrouter.util.AppUtil;

public class WelcomeTPLINKActivity extends Activity {
    /**
     * onCreate casts this view's drawable to AnimationDrawable, so the bootup_animate view in the
     * layout must carry an animation drawable or that cast throws.
     */
    private ImageView bootupAnimateView;
    private AnimationDrawable bootupAnimation;

    private ConnectivityManager connectivityManager;

    /**
     * Overwritten in onCreate from extra_login_type, which gives -1 when the extra is absent;
     * onTwoThreadsFinished handles the value 1 separately.
     */
    private int loginType = 0;
    /**
     * Both dialogs are built on first use and reused afterwards; currentDialog points at whichever
     * of them was shown last.
     */
    private Dialog updateDialog;
    private Dialog errorDialog;
    /**
     * These supply the update dialog's title and message, and they are read only when that dialog
     * is first built.
     */
    String updateVersion;
    String updateMessage;

    /**
     * 处于交互状态的对话框
     */
    Dialog currentDialog;
    boolean routerScanDone = true;
    RouterDiscoverDatagram selectedRouter;
    boolean cloudLoginChecked = false;
    ArrayList<RouterDiscoverDatagram> discoveredRouters;

    /**
     * onTwoThreadsFinished reads these flags together with discoveredRouters and selectedRouter;
     * all of them start false or null.
     */
    boolean isCloudConnected = false;
    private boolean errorShown;
    boolean isRouterInitialized = false;
    boolean isRouterGatewayRouter = false;
    boolean isFoundCloudRouter = false;
    WifiManager wifiManager;
    boolean backPressed;
    ReentrantLock lock;

    /**
     * This handler receives the delayed message that scheduleSplashTimeout posts.
     */
    Handler handler = new BootupHandler(this);

    private DeviceListenerInterface deviceListener = new DeviceListener(this);

    private CloudEventListener cloudListener = new CloudListener(this);

    /**
     * 启动云消息推送服务
     */
    final void startCloudMsgPushService() {
        Intent intentService = new Intent(this, CloudMsgPushService.class);
        // Token and username are read when this runs, so the service gets whatever PreferenceHelper
        // holds at that moment, null included.
        intentService.putExtra("extra_token", PreferenceHelper.getCloudAccessToken());
        intentService.putExtra("extra_username", PreferenceHelper.getUserEmail());
        startService(intentService);
    }

    /**
     * 启动TabHost页面
     * 
     * @param launchMode 启动类型
     */
    final void launchTabHostActivity(String launchMode) {
        Intent intent = new Intent(WelcomeTPLINKActivity.this, TabHostActivity.class);
        // launchMode travels as the launch_type extra; onCreate passes one of two fixed strings
        // here, and onTwoThreadsFinished passes the first of them.
        intent.putExtra("launch_type", launchMode);
        startActivity(intent);
    }

    /**
     * 检查开机启动消息及版本后进入相应页面
     */
    final void checkBootupStatus() {
        // Only whether the result is null matters: it picks which callback the update check uses.
        ArrayList bootups = MainApplication.getPushManager().getBootupMessages(null);
        // 如果没有开机启动信息，则检查版本更新
        if (bootups != null) {
            // A non-null but empty list still takes this branch; only null falls through to the
            // plain update check.
            Log.v("WelcomeTPLINKActivity", "Has bootup msg to display size " + bootups.size());
            // 查询开机启动接口
            CloudAccountApi.checkAppUpdate(null, false, null, new BootupMsgCallback(this));
        } else {
            Log.v("WelcomeTPLINKActivity", "bootup check new app");
            // 强制更新检查
            CloudAccountApi.checkAppUpdate(null, false, null, new AppUpdateCheckCallback(this));
        }
        // 检查收否可以进入页面
        if (PreferenceHelper.getMinVersionCode(0) > AppUtil.getAppVersionCode(this)) {

            // If the stored minimum is above the installed version code (for example 30 > 25), a
            // non-cancelable dialog with ignore and update buttons is shown, and the next page
            // then depends on those listeners. This local dialog shadows the updateDialog field
            // and is not recorded in currentDialog.
            WarningDialog updateDialog = new WarningDialog(this);
            updateDialog.setCancelable(false);
            updateDialog.setContentText(PreferenceHelper.getAppVersionLog());
            updateDialog.setButtonMode(3);

            updateDialog.getLeftButton().setText(R.string.welcome_update_dialog_ignore);
            updateDialog.getRightButton().setText(R.string.welcome_update_dialog_update);

            updateDialog.getLeftButton().setOnClickListener(new UpdateIgnoreClickListener(this, updateDialog));

            updateDialog.getRightButton().setOnClickListener(new UpdateNowClickListener(this, updateDialog));
            updateDialog.show();
        } else {
            // The version gate passed, so the force-update flag is cleared before routing on the
            // stored cloud token.
            PreferenceHelper.setForceUpdate(false);
            // 有保存的账号和密码，自动登陆 否则默认进云账号菜单
            if (PreferenceHelper.getCloudAccessToken() != null) {
                MainApplication.setPushEnabled(true);
                openBoundDeviceList();

            } else {
                openCloudLogin();
            }
        }
    }

    /**
     * 等待启动页面的API调用结束时调用
     */
    final void onTwoThreadsFinished() {
        // Branches are tried in order and the first match wins. For example, not cloud-connected,
        // router found, not the gateway, and three routers discovered fails the first three tests
        // and opens the router list. discoveredRouters must be non-null whenever
        // isFoundCloudRouter is true, because its size is read after that flag.
        Log.v(WelcomeTPLINKActivity.class.getName(),
                "doAfterTwoTheadFinish CloudConnect " + isCloudConnected + " isFoundCloudRouter " + isFoundCloudRouter + " isRouterGatewayRouter "
                        + isRouterGatewayRouter + " isRouterInitialized " + isRouterInitialized);
        // 登录失败错误提示
        if (!isCloudConnected && !isFoundCloudRouter) {
            showErrorDialog();
        }
        // 搜索到路由器，但只有一个路由并且是云路由器并且该路由器未设计过密码，进入设计过密码面
        else if (isFoundCloudRouter && isRouterGatewayRouter && !isRouterInitialized
                || (!isCloudConnected && isFoundCloudRouter && discoveredRouters.size() == 1 && !isRouterInitialized)) {
            // && binds tighter than ||, so the first group alone (found, gateway, uninitialized)
            // is enough, even with a cloud connection or several routers.
            openAdminPasswordSetting();
        }
        // 搜索到路由器，但只有一个路由并且该路由器以前设定过密码，进入路由器登陆页面
        else if (!isCloudConnected && isFoundCloudRouter && discoveredRouters.size() == 1 && isRouterInitialized) {
            // A stored router token plus an exact, case-sensitive MAC match skips the login and
            // opens the tab host with push off. selectedRouter must be non-null here because its
            // mac is read directly.
            if (PreferenceHelper.getAccessToken("com_jaltatia_preference_router") != null
                    && PreferenceHelper.getRouterMac("")
                            .compareTo(selectedRouter.mac) == 0) {
                MainApplication.setPushEnabled(false);
                launchTabHostActivity("\u72b6\u6001");
            } else {
                openRouterAdminLogin();
            }
        } else if (!isCloudConnected && isFoundCloudRouter) {
            // Every single-router case without a cloud connection was handled above, so
            // discoveredRouters.size() is not 1 here.
            openRouterSelect();
        } else if (isCloudConnected && loginType == 1)
        {
            // 登录云账号后，如果发现多个路由器，选择哪一个路由器登录
            if (isFoundCloudRouter) {
                if (isFoundCloudRouter) {
                    if (discoveredRouters.size() == 1) {
                        MainApplication.setPushEnabled(false);
                        openRouterAdminLogin();
                    } else {
                        openRouterSelect();
                    }
                } else {
                    showErrorDialog();
                }
            } else {
                // Cloud-connected with loginType 1 but no router found: this repeats
                // checkBootupStatus's token routing without the version gate.
                PreferenceHelper.setForceUpdate(false);
                // 有保存的账号和密码，自动登陆 否则默认进云账号菜单
                if (PreferenceHelper.getCloudAccessToken() != null) {
                    MainApplication.setPushEnabled(true);
                    openBoundDeviceList();

                } else {
                    openCloudLogin();
                }
            }
        }
        // 其他情况，检查Bootup数据后启动相应页面
        else {
            // Reached only when cloud-connected and loginType is not 1.
            checkBootupStatus();
        }
    }

    /**
     * 计划启动画面超时
     */
    final void scheduleSplashTimeout() {
        // Posts an empty message with what 12, delivered to handler after 2400 ms; onCreate calls
        // this last, after its fields are set up.
        handler.sendEmptyMessageDelayed(12, 2400);
    }

    /**
     * 显示更新对话框
     */
    final void showUpdateDialog() {
        // The title joins the name string, updateVersion and the release string, in that order.
        String title = getResources().getString(R.string.alert_update_app_name) + updateVersion
                + getResources().getString(R.string.alert_update_app_release);
        // The dialog is built only on the first call; later calls re-show it, so the title and
        // message keep their first values.
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(updateMessage)
                    .setPositiveButton(R.string.alert_update_remind_later, new RemindLaterDialogListener(this))
                    .setNegativeButton(R.string.alert_update_update_now, new UpdateNowDialogListener(this)).create();

        }
        currentDialog = updateDialog;
        currentDialog.show();
    }

    /**
     * 检查APP是否需要更新
     */
    final void checkAppUpdate() {
        // Same API call as in checkBootupStatus, but the result goes to UpdateCheckCallback.
        CloudAccountApi.checkAppUpdate(null, false, null, new UpdateCheckCallback(this));
    }

    /**
     * 启动路由器密码设定页面
     */
    private void openAdminPasswordSetting() {
        Intent intent = new Intent(this, SettingAdminPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 启动云账号登陆页面
     */
    final void openCloudLogin() {
        startActivity(new Intent(this, LoginCloudAccountActivity.class));
    }

    final void openCloudSettingsForResult() {
        Intent intent = new Intent(this, CloudAppSettings.class);
        // onActivityResult matches request code 1 to re-check the cloud token when this page
        // returns.
        startActivityForResult(intent, 1);
    }

    /**
     * 启动应用设备列表绑定页面
     */
    private void openBindDeviceListView() {
        // Opens the same activity as openBoundDeviceList.
        Intent intent = new Intent(this, CloudBindDeviceListViewActivity.class);
        startActivity(intent);
    }

    /**
     * 启动路由器账号登陆页面
     */
    private void openRouterAdminLogin() {
        Intent intent = new Intent(this, LoginRouterAdminAccountActivity.class);
        // Login type 2 is passed on. The MAC falls back to the saved router MAC when
        // selectedRouter is null, as on onCreate's type-6 path, where no router has been chosen.
        intent.putExtra("extra_login_type", 2);
        intent.putExtra("extra_router_mac",
                selectedRouter == null ? PreferenceHelper.getRouterMac("") : selectedRouter.mac);
        startActivity(intent);
    }

    /**
     * 显示错误对话框
     */
    final void showErrorDialog() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        errorShown = true;
        if (errorDialog == null) {

            // setCancelable(false) keeps Back and outside taps from dismissing the dialog; key
            // events go to ErrorDialogKeyListener.
            errorDialog = new Dialog(this, R.style.custom_warning_dialog);
            errorDialog.setContentView(R.layout.dialog_welcome_error);
            errorDialog.setCancelable(false);
            errorDialog.setOnKeyListener(new ErrorDialogKeyListener(this));
        }
        currentDialog = this.errorDialog;
        currentDialog.show();
    }

    /**
     * 启动路由器选择列表
     */
    private void openRouterSelect() {
        startActivity(new Intent(this, RouterSelectActivity.class));
    }

    /**
     * 启动应用设备列表绑定及解绑页面
     */
    final void openBoundDeviceList() {
        startActivity(new Intent(this, CloudBindDeviceListViewActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored; only the stored cloud token decides the next page.
        switch (requestCode) {
            case 1:
                if (PreferenceHelper.getCloudAccessToken() != null) {
                    MainApplication.setPushEnabled(true);
                    openBindDeviceListView();

                } else {
                    openCloudLogin();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super, whose default behaviour finishes the activity.
        this.backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1, or any value not listed below, falls through to the splash path.
        loginType = intent.getIntExtra("extra_login_type", -1);
        // Types 3 to 10 return before setContentView, so bootupAnimation stays null and lock is
        // never created. Type 3 finishes; the others start another page without finishing this
        // one.
        if (loginType == 3) {
            finish();
            return;
        } else if (loginType == 4) {
            launchTabHostActivity("\u72b6\u6001");
            return;
        } else if (loginType == 5) {
            launchTabHostActivity("\u8bbe\u7f6e");
            return;
        } else if (loginType == 6) {
            openRouterAdminLogin();
            return;
        } else if (loginType == 7) {
            openCloudLogin();
            return;
        } else if (loginType == 8) {
            openBindDeviceListView();
            return;
        } else if (loginType == 10) {
            openRouterSelect();
            return;
        } else if (loginType == 9) {
            openCloudSettingsForResult();
            return;
        }
        setContentView(R.layout.activity_welcome_tplink);
        bootupAnimateView = (ImageView) findViewById(R.id.bootup_animate);
        // The animation is started in onResume, not here.
        bootupAnimation = (AnimationDrawable) bootupAnimateView.getDrawable();
        // Per-launch state is reset before the delayed message is queued.
        errorShown = false;
        connectivityManager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        selectedRouter = null;
        backPressed = false;
        lock = new ReentrantLock();

        scheduleSplashTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the early-return login types, which never set the animation.
        if (bootupAnimation != null)
            bootupAnimation.start();
    }
}
