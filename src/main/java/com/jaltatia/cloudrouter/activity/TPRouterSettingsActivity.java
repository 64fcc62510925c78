/*
 * Drives a router settings screen: it opens per-feature settings screens, confirms reboot and
 * reset, and marks the account, app and firmware rows with state and update badges. Slow work runs
 * as task objects on the cached thread pool, and those tasks report back through the
 * package-visible methods here, which move UI changes onto the main thread with runOnUiThread.
 * onResume registers two permission-guarded broadcast receivers that onPause unregisters, clears
 * the account row, then refreshes it in one of two ways depending on whether the app is in cloud
 * login. A new intent stores a jump target that the next onResume acts on.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.accountmanage.CloudAccountManageActivity;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class TPRouterSettingsActivity extends BaseActivity2
{
    /**
     * Account row states kept in the row's tag and read back by jumpAction; onResume sets the tag
     * to 0, which matches none of these, so a tap before the state is known only shows a toast.
     */
    private static final int LOGIN_STATE_BOUND_NET = 1;
    private static final int LOGIN_STATE_BOUND_APP = 2;
    private static final int LOGIN_STATE_UNBIND    = 3;

    /**
     * Values of the "jump_type" extra; jumpByType ignores any other value, including the -1
     * default from parseIntent.
     */
    private static final int JUMP_NET_SETTING    = 0;
    private static final int JUMP_FIRMWARE_CHECK = 1;

    LinearLayout             contentLayout;
    LoadingView              loadingView;

    DoubleTextImageViewItem  accountItem;
    DoubleTextImageViewItem  appSettingItem;
    DoubleTextImageViewItem  firmwareUpdateItem;
    
    /**
     * Read from the launching intent by parseIntent and consumed by jumpByType.
     */
    private int              jumpType;
    // set by onNewIntent, handled on the next onResume
    private boolean          jumpPending   = false;

    /**
     * Both receivers get this activity so they can call back into it; they are registered only
     * between onResume and onPause.
     */
    private BroadcastReceiver msgPushReceiver = new SettingsMsgPushReceiver(this);

    private BroadcastReceiver updateIndicatorReceiver = new SettingsUpdateIndicatorReceiver(this);

    /**
     * Posts to the UI thread so background tasks can call it directly.
     */
    private void updateAccountInfo(int loginState, String... accountInfo) {
        runOnUiThread(new UpdateAccountInfoTask(this, loginState, accountInfo));
    }

    private void setAccountText(String text) {
        runOnUiThread(new SetAccountTextTask(this, text));
    }

    final void showMessage(String msg) {
        runOnUiThread(new ShowMessageTask(this, msg));
    }

    /**
     * The same task object is both started now on a pool thread and set as the two-button dialog's
     * confirm action, so confirming that dialog runs the fetch again.
     */
    final void fetchDeviceInfo() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, (String) null);
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        FetchDeviceInfoTask checkInfo = new FetchDeviceInfoTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(checkInfo);
        CachedThreadPool.getExecutor().execute(checkInfo);
    }

    /**
     * Used only when not in cloud login; runs off the UI thread.
     */
    private void fetchRouterStatus() {
        FetchRouterStatusTask getDeviceStatus = new FetchRouterStatusTask(this);
        CachedThreadPool.getExecutor().execute(getDeviceStatus);
    }

    final void fetchSettingsState() {
        FetchSettingsStateTask getRouterSettings = new FetchSettingsStateTask(this);
        CachedThreadPool.getExecutor().execute(getRouterSettings);
    }

    private void showRebootDialog() {
        WarningDialog rebootConfirmDialog = new WarningDialog(this);
        rebootConfirmDialog.setContentText(R.string.router_reboot_notice_1);
        rebootConfirmDialog.setSecondaryContentText(R.string.router_reboot_notice_2);
        rebootConfirmDialog.getRightButton().setText(R.string.dialog_ok);
        rebootConfirmDialog.getLeftButton().setText(R.string.dialog_cancel);
        // The listener gets the dialog itself so it can act on it once a button is pressed.
        rebootConfirmDialog.setButtonClickListener(new RebootConfirmListener(this, rebootConfirmDialog));
        rebootConfirmDialog.setCancelable(true);
        rebootConfirmDialog.show();
    }

    private void showResetConfirmDialog() {
        WarningDialog autoRebootDiaglog = new WarningDialog(this);

        // Each button gets its own listener holding the dialog, unlike the reboot dialog, which
        // uses one shared button listener.
        autoRebootDiaglog.getRightButton().setOnClickListener(new ResetConfirmClickListener(this, autoRebootDiaglog));

        autoRebootDiaglog.getLeftButton().setOnClickListener(new ResetCancelClickListener(this, autoRebootDiaglog));

        autoRebootDiaglog.setCancelable(true);
        autoRebootDiaglog.show();
    }

    private void showResetNotAllowedDialog() {
        WarningDialog resetNotAllowedDialog = new WarningDialog(this);
        resetNotAllowedDialog.setContentText(R.string.advanced_settings_reset_router_no_allow);
        // Uses the middle button as the only action, so the listener is attached to
        // getMiddleButton.
        resetNotAllowedDialog.setButtonMode(1);
        resetNotAllowedDialog.getMiddleButton().setOnClickListener(new ResetNotAllowedClickListener(this, resetNotAllowedDialog));
        resetNotAllowedDialog.show();
    }

    /**
     * Called from onResume once a new intent has set jumpPending; it reuses the same handlers a
     * tap would use, by looking up the matching row views.
     */
    final void jumpByType() {
        switch (jumpType) {
        case JUMP_NET_SETTING:
            jumpAction(findViewById(R.id.tiv_advanced_settings_net_setting));
            break;
        case JUMP_FIRMWARE_CHECK:
            updateFirmware(findViewById(R.id.dtiv_advanced_settings_fw_update));
            break;
        default:
            break;
        }
    }

    /**
     * Same retry pattern as fetchDeviceInfo: confirming the two-button dialog runs the load task
     * again.
     */
    final void loadRouterInfo() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(this, (String) null);
        SingleInstanceDialog progressDialog = ViewUtils.createTwoButtonDialog(this);
        LoadRouterInfoTask getRouterInfo = new LoadRouterInfoTask(this, loadingDialog, progressDialog);
        progressDialog.setConfirmAction(getRouterInfo);
        CachedThreadPool.getExecutor().execute(getRouterInfo);
    }

    final void updateLoginState() {
        runOnUiThread(new UpdateLoginStateTask(this));
    }

    @Override
    protected void inflateLayout() {
        setContentLayout(R.layout.activity_advanced_settings);
    }

    @Override
    protected void findViews(View contentView) {
        contentLayout = (LinearLayout)findViewById(R.id.layout_advanced_settings_all);
        loadingView = (LoadingView)findViewById(R.id.lv_advanced_settings_loading_action);
        accountItem = (DoubleTextImageViewItem)findViewById(R.id.dtiv_advanced_settings_account);
        appSettingItem = (DoubleTextImageViewItem)findViewById(R.id.dtiv_advanced_settings_app_setting);
        firmwareUpdateItem = (DoubleTextImageViewItem)findViewById(R.id.dtiv_advanced_settings_fw_update);
    }

    @Override
    protected void initData() {
        // The loading view starts here; stopping it and showing contentLayout are left to the
        // tasks that finish loading.
        loadingView.startLoading();
        setTitleText(CommonUtils.getStringSafe(R.string.advanced_settings_activity_title));
        getTitleLeftView().setVisibility(View.INVISIBLE);
        getTitleRightView().setVisibility(View.INVISIBLE);
        ViewUtils.showRedDot(this, firmwareUpdateItem);
        

        // With a module spec already present only the login state is refreshed; without one the
        // full router info load runs, with its loading dialog.
        if (MainApplication.getModuleSpec() != null) {
            updateLoginState();
        }
        else
            loadRouterInfo();
    }

    /**
     * Takes a View so it fits a layout onClick handler; the branch is chosen by the clicked view's
     * id.
     */
    public void jumpAction(View view) {
        switch (view.getId()) {
        case R.id.dtiv_advanced_settings_account:
            // The tag is stored as an Integer (0 from onResume) and parsed back through toString,
            // so it must always hold a number.
            int loginState = Integer.parseInt(accountItem.getTag().toString());
            if (loginState == LOGIN_STATE_BOUND_NET || loginState == LOGIN_STATE_BOUND_APP) {
                Intent intent = new Intent(this, CloudAccountManageActivity.class);
                // Only the network-bound state passes the username, taken from the row's right
                // text; the app-bound state opens the manager without it.
                if (loginState == LOGIN_STATE_BOUND_NET) {
                    intent.putExtra("username", accountItem.getRightTextView().getText().toString());
                }
                startActivity(intent);
            }
            else if (loginState == LOGIN_STATE_UNBIND) {
                // Passes the row's current text back in; the update runs on the UI thread.
                setAccountText(accountItem.getRightTextView().getText().toString());
                break;
            }
            else
            {
                ToastUtil.showToast(R.string.advanced_settings_get_bind_account_doing);
            }
            break;
        case R.id.tiv_advanced_settings_net_setting:
            AppUtil.startActivity(this, RouterNetSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_wireless_setting:
            AppUtil.startActivity(this, RouterHostSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_lan_setting:
            AppUtil.startActivity(this, RouterLanSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_hnat_setting:
            AppUtil.startActivity(this, RouterHnatSettingActivity.class);
            break;
        case R.id.tiv_advanced_settings_dhcp_setting:
            AppUtil.startActivity(this, RouterDHCPSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_plc_setting:
            AppUtil.startActivity(this, HyfiPLCActivity.class);
            break;
        case R.id.tiv_advanced_settings_light_setting:
            AppUtil.startActivity(this, HyfiLightActivity.class);
            break;
        case R.id.tiv_advanced_settings_file_share_setting:
            AppUtil.startActivity(this, CloudFileShareSettings.class);
            break;
        case R.id.tiv_advanced_settings_reboot_router:
            showRebootDialog();
            break;
        case R.id.tiv_advanced_settings_reset_router:
            // In cloud login the reset is refused with a one-button notice instead of the confirm
            // dialog.
            if (MainApplication.isCloudLogin()) {
                showResetNotAllowedDialog();
            }
            else {
                showResetConfirmDialog();
            }
            break;
        case R.id.dtiv_advanced_settings_app_setting:
            AppUtil.startActivity(this, AboutActivity.class);
            break;
        default:
            break;
        }
    }

    @Override
    protected void parseIntent() {
        // Missing extra yields -1, which jumpByType treats as no jump.
        jumpType = getIntent().getIntExtra("jump_type", -1);
    }

    /**
     * Has the View parameter of a layout onClick handler even though it does not use it.
     */
    public void modifyAdminPwd(View view) {
        AppUtil.startActivity(this, ModifyAdminPasswordActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of calling super, so back never finishes this
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Refreshes jumpType; the jump itself waits for onResume so it runs once the activity is
        // in the foreground.
        parseIntent();

        jumpPending = true;
    }

    @Override
    protected void onPause() {
        // Must stay paired with the registration in onResume: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(msgPushReceiver);
        unregisterReceiver(updateIndicatorReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The permission argument limits delivery to senders that hold that permission.
        registerReceiver(msgPushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        registerReceiver(updateIndicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);

        // The flag is cleared before jumping so a later resume does not repeat the jump.
        if (jumpPending) {
            jumpPending = false;

            jumpByType();
        }

        // Clears the account row to the unknown state (tag 0) and hides both right texts before
        // this resume's refresh sets them again.
        accountItem.setRightText(null);
        accountItem.setTag(0);
        appSettingItem.getRightTextView().setVisibility(View.INVISIBLE);
        firmwareUpdateItem.getRightTextView().setVisibility(View.INVISIBLE);

        if (MainApplication.isCloudLogin()) {
            // In cloud login the account row is filled directly with state 1 and the stored email;
            // no router fetch runs.
            updateAccountInfo(1, PreferenceHelper.getUserEmail());
            // cloudDeviceInfo can be null here; check it before reading its MAC.
            if (null != MainApplication.cloudDeviceInfo) {
                if (MainApplication.getPushManager().isSettingIndicatorOn(MainApplication.cloudDeviceInfo.getMac())) {
                    ViewUtils.setRightTextVisibility(this, firmwareUpdateItem, View.VISIBLE);
                }
            }
        }
        else {
            fetchRouterStatus();

            // Outside cloud login the firmware badge is keyed by the stored router MAC, with an
            // empty string if none is stored.
            if (MainApplication.getPushManager().isSettingIndicatorOn(PreferenceHelper.getRouterMac(""))) {
                ViewUtils.setRightTextVisibility(this, firmwareUpdateItem, View.VISIBLE);
            }
        }

        // Installed app version code, compared with the stored code (default -1).
        int fwVersionResult = AppUtil.getAppVersionCode(this);
        // Hidden only when the installed code is at least the stored one and neither update flag
        // is set; for example installed 30, stored 28, no flags hides it, while stored 31 shows
        // the red dot.
        if (fwVersionResult >= PreferenceHelper.getAppVersionCode(-1) && !PreferenceHelper.hasAppUpdate() && !PreferenceHelper.hasUrgentAppUpdate()) {
            ViewUtils.setRightTextVisibility(this, appSettingItem, View.INVISIBLE);
        }
        else if (PreferenceHelper.hasUrgentAppUpdate()) {
            ViewUtils.showNewIcon(this, appSettingItem);
            ViewUtils.setRightTextVisibility(this, appSettingItem, View.VISIBLE);
        }
        else {
            ViewUtils.showRedDot(this, appSettingItem);
            ViewUtils.setRightTextVisibility(this, appSettingItem, View.VISIBLE);
        }

        // Runs one second later on the account row's handler, after this resume's state reset
        // above.
        accountItem.postDelayed(new AccountRefreshRunnable(this), 1000);

        LogUtil.debug("onResume");
        super.onResume();
    }

    /**
     * Also reached from jumpByType for the firmware check jump; the View argument is unused.
     */
    public void updateFirmware(View view) {
        startActivity(new Intent(this, RouterCheckFwVersionActivity.class));
    }
}
