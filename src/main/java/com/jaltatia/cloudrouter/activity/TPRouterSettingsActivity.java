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
import com.jaltatia.cloudrouter.executor.TaskExecutor;
import com.jaltatia.cloudrouter.util.AppLogger;
import com.jaltatia.cloudrouter.util.DeviceUtils;
import com.jaltatia.cloudrouter.util.DialogUtil;
import com.jaltatia.cloudrouter.util.NetworkUtils;
import com.jaltatia.cloudrouter.util.StringUtils;
import com.jaltatia.cloudrouter.util.ToastUtils;
import com.jaltatia.cloudrouter.widget.ConfirmDialog2;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.LoadingDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.ProgressDialog;
import com.jaltatia.cloudrouter.widget.ResetRouterDialog;

public class TPRouterSettingsActivity extends BaseActivity2
{
    /**
     * Login states stored as the account item's tag.
     */
    private static final int LOGIN_STATE_BOUND_NET = 1;
    private static final int LOGIN_STATE_BOUND_APP = 2;
    private static final int LOGIN_STATE_UNBIND    = 3;

    /**
     * Values of the "jump_type" extra, read by jumpByType.
     */
    private static final int JUMP_NET_SETTING    = 0;
    private static final int JUMP_FIRMWARE_CHECK = 1;

    LinearLayout             contentLayout;
    LoadingView              loadingView;

    DoubleTextImageViewItem  accountItem;
    DoubleTextImageViewItem  appSettingItem;
    DoubleTextImageViewItem  firmwareUpdateItem;
    
    private int              jumpType;
    // set by onNewIntent, handled on the next onResume
    private boolean          jumpPending   = false;

    private BroadcastReceiver msgPushReceiver = new SettingsMsgPushReceiver(this);

    private BroadcastReceiver updateIndicatorReceiver = new SettingsUpdateIndicatorReceiver(this);

    /**
     * Post to the UI thread so this can be called from any thread.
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

    final void fetchDeviceInfo() {
        LoadingDialog loadingDialog = DialogUtil.createLoadingDialog(this, (String) null);
        ProgressDialog progressDialog = DialogUtil.createProgressDialog(this);
        FetchDeviceInfoTask checkInfo = new FetchDeviceInfoTask(this, loadingDialog, progressDialog);
        // Bind the progress dialog to the task before it is queued, so the task is attached before
        // it can start running.
        progressDialog.bindTask(checkInfo);
        TaskExecutor.getExecutor().execute(checkInfo);
    }

    private void fetchRouterStatus() {
        FetchRouterStatusTask getDeviceStatus = new FetchRouterStatusTask(this);
        TaskExecutor.getExecutor().execute(getDeviceStatus);
    }

    final void fetchSettingsState() {
        FetchSettingsStateTask getRouterSettings = new FetchSettingsStateTask(this);
        TaskExecutor.getExecutor().execute(getRouterSettings);
    }

    private void showRebootDialog() {
        ConfirmDialog2 rebootConfirmDialog = new ConfirmDialog2(this);
        rebootConfirmDialog.setFirstMessage(R.string.router_reboot_notice_1);
        rebootConfirmDialog.setSecondMessage(R.string.router_reboot_notice_2);
        rebootConfirmDialog.getOkButton().setText(R.string.dialog_ok);
        rebootConfirmDialog.getCancelButton().setText(R.string.dialog_cancel);
        rebootConfirmDialog.setDialogListener(new RebootConfirmListener(this, rebootConfirmDialog));
        rebootConfirmDialog.setCancelable(true);
        rebootConfirmDialog.show();
    }

    private void showResetConfirmDialog() {
        ResetRouterDialog autoRebootDiaglog = new ResetRouterDialog(this);

        autoRebootDiaglog.getConfirmButton().setOnClickListener(new ResetConfirmClickListener(this, autoRebootDiaglog));

        autoRebootDiaglog.getCancelButton().setOnClickListener(new ResetCancelClickListener(this, autoRebootDiaglog));

        autoRebootDiaglog.setCancelable(true);
        autoRebootDiaglog.show();
    }

    private void showResetNotAllowedDialog() {
        ConfirmDialog2 resetNotAllowedDialog = new ConfirmDialog2(this);
        resetNotAllowedDialog.setFirstMessage(R.string.advanced_settings_reset_router_no_allow);
        resetNotAllowedDialog.setButtonMode(1);
        resetNotAllowedDialog.getSingleButton().setOnClickListener(new ResetNotAllowedClickListener(this, resetNotAllowedDialog));
        resetNotAllowedDialog.show();
    }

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

    final void loadRouterInfo() {
        LoadingDialog loadingDialog = DialogUtil.createLoadingDialog(this, (String) null);
        ProgressDialog progressDialog = DialogUtil.createProgressDialog(this);
        LoadRouterInfoTask getRouterInfo = new LoadRouterInfoTask(this, loadingDialog, progressDialog);
        progressDialog.bindTask(getRouterInfo);
        TaskExecutor.getExecutor().execute(getRouterInfo);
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
        loadingView.startLoading();
        setTitleText(StringUtils.getString(R.string.advanced_settings_activity_title));
        getTitleLeftView().setVisibility(View.INVISIBLE);
        getTitleRightView().setVisibility(View.INVISIBLE);
        DialogUtil.setUpdateIndicator(this, firmwareUpdateItem);
        

        // With device info already cached, go straight to the login state; otherwise load router
        // info first.
        if (MainApplication.getDeviceInfo() != null) {
            updateLoginState();
        }
        else
            loadRouterInfo();
    }

    public void jumpAction(View view) {
        switch (view.getId()) {
        case R.id.dtiv_advanced_settings_account:
            // The tag holds one of the LOGIN_STATE_* values; onResume sets it to 0 first, so any
            // other value falls through to the toast branch.
            int loginState = Integer.parseInt(accountItem.getTag().toString());
            if (loginState == LOGIN_STATE_BOUND_NET || loginState == LOGIN_STATE_BOUND_APP) {
                Intent intent = new Intent(this, CloudAccountManageActivity.class);
                // Only the BOUND_NET state passes the shown account name as "username"; BOUND_APP
                // opens the screen without it.
                if (loginState == LOGIN_STATE_BOUND_NET) {
                    intent.putExtra("username", accountItem.getRightTextView().getText().toString());
                }
                startActivity(intent);
            }
            else if (loginState == LOGIN_STATE_UNBIND) {
                // The UNBIND branch skips the activity launch and passes the currently shown text
                // to setAccountText.
                setAccountText(accountItem.getRightTextView().getText().toString());
                break;
            }
            else
            {
                ToastUtils.showToast(R.string.advanced_settings_get_bind_account_doing);
            }
            break;
        case R.id.tiv_advanced_settings_net_setting:
            NetworkUtils.launchActivity(this, RouterNetSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_wireless_setting:
            NetworkUtils.launchActivity(this, RouterHostSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_lan_setting:
            NetworkUtils.launchActivity(this, RouterLanSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_hnat_setting:
            NetworkUtils.launchActivity(this, RouterHnatSettingActivity.class);
            break;
        case R.id.tiv_advanced_settings_dhcp_setting:
            NetworkUtils.launchActivity(this, RouterDHCPSettingsActivity.class);
            break;
        case R.id.tiv_advanced_settings_plc_setting:
            NetworkUtils.launchActivity(this, HyfiPLCActivity.class);
            break;
        case R.id.tiv_advanced_settings_light_setting:
            NetworkUtils.launchActivity(this, HyfiLightActivity.class);
            break;
        case R.id.tiv_advanced_settings_file_share_setting:
            NetworkUtils.launchActivity(this, CloudFileShareSettings.class);
            break;
        case R.id.tiv_advanced_settings_reboot_router:
            showRebootDialog();
            break;
        case R.id.tiv_advanced_settings_reset_router:
            // Reset is refused while logged in through the cloud; only a local login reaches the
            // confirm dialog.
            if (MainApplication.isCloudLogin()) {
                showResetNotAllowedDialog();
            }
            else {
                showResetConfirmDialog();
            }
            break;
        case R.id.dtiv_advanced_settings_app_setting:
            NetworkUtils.launchActivity(this, AboutActivity.class);
            break;
        default:
            break;
        }
    }

    @Override
    protected void parseIntent() {
        // A missing "jump_type" gives -1, which matches no case in jumpByType, so nothing is
        // launched.
        jumpType = getIntent().getIntExtra("jump_type", -1);
    }

    public void modifyAdminPwd(View view) {
        NetworkUtils.launchActivity(this, ModifyAdminPasswordActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing this activity.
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

        parseIntent();

        // Defer the jump to onResume rather than running it while the activity may not yet be
        // resumed.
        jumpPending = true;
    }

    @Override
    protected void onPause() {
        unregisterReceiver(msgPushReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Both receivers take broadcasts only from senders holding the given permission.
        registerReceiver(msgPushReceiver, new IntentFilter("com.jaltatia.cloudapp.msgpush"), "com.jaltatia.permission.SEND_PUSH_MSG", null);
        registerReceiver(updateIndicatorReceiver, new IntentFilter("com.jaltatia.cloudapp.update_indicator"),
                "com.jaltatia.permission.SEND_PUSH_MSG", null);

        // A jump requested through onNewIntent is handled here, before the items are reset and
        // refreshed. The flag is cleared first so the jump runs only once per new intent.
        if (jumpPending) {
            jumpPending = false;

            jumpByType();
        }

        // Clear the account text and set the tag to 0, a value matching no login state, so until
        // fresh account info arrives a tap on the account item shows the "still fetching" toast
        // rather than acting on stale state.
        accountItem.setRightText(null);
        accountItem.setTag(0);
        appSettingItem.getRightTextView().setVisibility(View.INVISIBLE);
        firmwareUpdateItem.getRightTextView().setVisibility(View.INVISIBLE);

        // Under cloud login the bound account is shown directly as LOGIN_STATE_BOUND_NET (1).
        // Otherwise the router status is fetched to learn the login state.
        if (MainApplication.isCloudLogin()) {
            updateAccountInfo(1, DeviceUtils.getBoundAccount());
            // currentDevice can be null here; check it before reading its MAC.
            if (null != MainApplication.currentDevice) {
                if (MainApplication.getFirmwareChecker().hasNewFirmware(MainApplication.currentDevice.getMac())) {
                    DialogUtil.setIndicatorVisibility(this, firmwareUpdateItem, View.VISIBLE);
                }
            }
        }
        else {
            fetchRouterStatus();

            if (MainApplication.getFirmwareChecker().hasNewFirmware(DeviceUtils.getRouterMac(""))) {
                DialogUtil.setIndicatorVisibility(this, firmwareUpdateItem, View.VISIBLE);
            }
        }

        // The app indicator is hidden only when the app version is at least the latest known code
        // (default -1), no update is available and none is unread. An unread update takes priority
        // and gets the "new" indicator; any other case gets the update indicator.
        int fwVersionResult = NetworkUtils.getAppVersionCode(this);
        if (fwVersionResult >= DeviceUtils.getLatestVersionCode(-1) && !DeviceUtils.isUpdateAvailable() && !DeviceUtils.isUpdateUnread()) {
            DialogUtil.setIndicatorVisibility(this, appSettingItem, View.INVISIBLE);
        }
        else if (DeviceUtils.isUpdateUnread()) {
            DialogUtil.setNewIndicator(this, appSettingItem);
            DialogUtil.setIndicatorVisibility(this, appSettingItem, View.VISIBLE);
        }
        else {
            DialogUtil.setUpdateIndicator(this, appSettingItem);
            DialogUtil.setIndicatorVisibility(this, appSettingItem, View.VISIBLE);
        }

        // Schedule an account refresh 1000 ms after resume.
        accountItem.postDelayed(new AccountRefreshRunnable(this), 1000);

        AppLogger.debug("onResume");
        super.onResume();
    }

    public void updateFirmware(View view) {
        startActivity(new Intent(this, RouterCheckFwVersionActivity.class));
    }
}
