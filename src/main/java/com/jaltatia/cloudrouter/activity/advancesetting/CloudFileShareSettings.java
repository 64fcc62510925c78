/*
 * Shows and edits the router's file-sharing settings: an on/off switch, an account and password
 * pair, and a list of storage devices. The base activity hooks inflate the layout, bind the views,
 * set up data and listeners, and loadData queues the first handler messages. Each request is a
 * JSON string sent through sendToDut and sendRequest to RouterRequestApi. A msg type travels with
 * it, and a CloudSendResponseCallback carries that type together with this screen's handler. The
 * recorded turnOn and securityConfig are the baseline that isSettingChanged compares against the
 * widgets to detect unsaved edits.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.res.Resources;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.validator.AlphanumericValidator;
import com.jaltatia.cloudrouter.entity.FilessGetConfigSecurity;
import com.jaltatia.cloudrouter.entity.FilessGetDeviceSingleInfo;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPEditor;

import java.util.ArrayList;
import java.util.Timer;

/**
 * FileSharing setting
 */
public class CloudFileShareSettings extends BaseSectionActivity {
    // Reference to views from layout
    SlipButton openCloseSwitch;
    TPEditor accountEditor;
    TPEditor passwordEditor;
    Timer timer;
    LoadingView loadingView;

    // Storage device list part
    LinearLayout noStorageLayout;
    ListView storageDeviceList;
    LinearLayout accountSettingsLayout;
    DeviceListAdapter deviceAdapter;
    ArrayList<FilessGetDeviceSingleInfo> deviceList;
    ProcessDialog loadingDialog;
    Resources resources;
    int unusedIndex;

    int selectedPosition;

    // recorder the last setting to censor is there any change

    boolean turnOn;
    /**
     * Account and password as last loaded. This must be non-null whenever turnOn is true, because
     * isSettingChanged reads its username and password fields in that case.
     */
    FilessGetConfigSecurity securityConfig;

    // Final message flag used to comminucate between thread and UI thread
    private final int msgInitial = 0;
    /**
     * Each request is tagged with one of these codes so the handler callback can tell which reply
     * it is handling. loadData sends 0 and 2 as literals, which equal msgInitial and msgLoadEnd.
     */
    private final int msgSecurityQuery = 1;
    private final int msgLoadEnd = 2;
    private final int msgMountQuery = 3;
    private final int msgDeviceInfo = 4;
    private final int msgSetConfig = 5;
    private final int msgUnmount = 6;

    /**
     * Static, so one counter is shared by every instance of this activity. sendRequest sets it to
     * 5 for a fresh request and lowers it by one for each call made with loadPending true.
     */
    public static int pendingCount;
    private final int maxInputLength = 32;
    boolean isFirstRun = true;

    /**
     * Handler used to comminucate between thread and UI thread
     */
    Handler handler = new Handler(new SettingsHandlerCallback(this));

    /**
     * Used to send request to dut
     */
    public static void sendToDut(String json, Handler handler, int type) {
        // Always passes loadPending false, so every call through here resets pendingCount to 5.
        LogUtil.debug("send msg to dut:" + json);
        sendRequest(json, handler, type, false);
    }

    /**
     * Used to send request to dut, resetting or decreasing the pending count
     */
    public static void sendRequest(String json, Handler handler, int type, boolean loadPending) {
        // Example: sendToDut sets the count to 5, and three later calls with loadPending true
        // leave it at 2. The count is not bounded below here.
        if (loadPending) {
            pendingCount --;
        } else {
            pendingCount = 5;
        }
        // The callback is built with the original json, the handler and the type, so the reply
        // handling has all three.
        RouterRequestApi.sendEncodedRequest(json, new CloudSendResponseCallback(
                        json, handler, type));
    }

    /**
     * Save new advaned setting of filess
     * @param config
     */
    void saveFilessConfig(String config) {
        LogUtil.debug("setFilessConfig " + config);
        // Tagged msgSetConfig so the handler callback can treat the reply as the result of a save.
        sendToDut(config, handler, msgSetConfig);
    }

    final void unmountDevice(String config) {
        LogUtil.debug("unmountFilessDevice " + config);
        sendToDut(config, handler, msgUnmount);
    }


    /**
     * Example: the recorded state is on and the switch is still on, with securityConfig.username
     * "admin" and the account editor reading "admin2", so the method returns true. When both the
     * recorded state and the switch are off, the editor text is ignored and the result is false.
     */
    final boolean isSettingChanged() {
        if (turnOn != openCloseSwitch.getTurnOn()) {
            return true;
        } else if (turnOn) {
            boolean state = CommonUtils.equals(securityConfig.username, accountEditor.getText().toString()) &&
                    CommonUtils.equals(securityConfig.password, passwordEditor.getText().toString());
            return !state;
        } else {
            return false;
        }
    }

    final void refreshUi() {
        // Can be called off the main thread, because the RefreshRunnable is posted through
        // runOnUiThread.
        runOnUiThread(new RefreshRunnable(this));
    }

    /**
     * Send request to dut for current filess advance setting
     */
    final void requestSecurityConfig() {
        // Asks the nas section for the entry named security_1; the reply is tagged
        // msgSecurityQuery.
        String config = "{\"method\":\"get\",\"nas\": {\"name\": [\"security_1\"]}}";
        sendToDut(config, handler, msgSecurityQuery);
    }

    /**
     * Send request to dut to get mounted storage devices info
     */
    final void requestMountInfo() {
        String config = "{\"method\":\"get\",\"nas\": {\"table\": \"mount_info\"}}";
        sendToDut(config, handler, msgMountQuery);
    }

    @Override
    protected void initLayout() {
        inflateContent(R.layout.activity_cloud_file_share_settings_older);
    }

    /**
     * adminError wins and shows errorMsg as given. Code 999998 shows defaultMsg, 999999 shows
     * nothing, and any other code is mapped through CommonUtils.getErrorMessage.
     */
    public void showErrorToast(int error_code, boolean adminError, String errorMsg, String defaultMsg) {
        if (adminError) {
            ToastUtil.showErrorToast(errorMsg);
        } else if (error_code == 999998) {
            ToastUtil.showErrorToast(defaultMsg);
        } else if (error_code != 999999) {
            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(error_code));
        }
    }

    @Override
    protected void initViews(View rootView) {
        loadingView  = (LoadingView) findViewById(R.id.lv_cloud_filess_settings_loading_action);
        openCloseSwitch = (SlipButton) findViewById(R.id.slid_btn_filess_open_close);
        accountEditor = (TPEditor) findViewById(R.id.et_cloud_filess_settings_account);
        passwordEditor = (TPEditor) findViewById(R.id.et_cloud_filess_settings_account_pwd);
        noStorageLayout = (LinearLayout) findViewById(R.id.layout_filess_no_storage_device);
        storageDeviceList = (ListView) findViewById(R.id.filess_storage_device_show);
        accountSettingsLayout = (LinearLayout) findViewById(R.id.layout_filess_account_settings);
    }

    @Override
    protected void initData() {
        resources = getResources();
        timer = new Timer();
        setTitle(R.string.advanced_settings_file_share_setting);
        showTitleBar();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.VISIBLE);
        noStorageLayout.setVisibility(View.GONE);
        storageDeviceList.setVisibility(View.GONE);
        // Both editors share the same length tip and an alphanumeric validator.
        accountEditor.setValidator(R.string.filess_input_length_tip, false, new AlphanumericValidator());
        passwordEditor.setValidator(R.string.filess_input_length_tip, false, new AlphanumericValidator());
        // Input is capped at maxInputLength (32) characters, matching the length tip set above.
        accountEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        passwordEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        deviceList = new ArrayList<>();
        // The adapter receives the same deviceList instance that this activity keeps in its field.
        deviceAdapter = new DeviceListAdapter(CloudFileShareSettings.this, CloudFileShareSettings.this, R.layout.item_fileshare_device,
                deviceList);
        storageDeviceList.setAdapter(deviceAdapter);
        unusedIndex = 0;
    }

    /**
     * Chooses the message the same way as showErrorToast, but shows it as a plain toast.
     */
    public void showInfoToast(int error_code, boolean adminError, String errorMsg, String defaultMsg) {
        if (adminError) {
            ToastUtil.showToast(errorMsg);
        } else if (error_code == 999998) {
            ToastUtil.showToast(defaultMsg);
        } else if (error_code != 999999) {
            ToastUtil.showToast(CommonUtils.getErrorMessage(error_code));
        }
    }

    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new CloudTitleLeftClickListener(this));
        getRightButton().setOnClickListener(new CloudSaveClickListener(this));
        openCloseSwitch.setOnChangedListener(new CloudSwitchChangedListener(this));
        passwordEditor.setTextChanger(new CloudPasswordTextChanger(this));
        accountEditor.setTextChanger(new CloudAccountTextChanger(this));
    }

    @Override
    protected void loadData() {
        loadingView.startLoading(this);
        // Both messages sit in the handler's queue and run in order on the handler's thread after
        // startLoading has begun.
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onBackPressed() {
        // Closes directly without consulting isSettingChanged, so unsaved edits are dropped.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any tasks still scheduled on the timer; the null check covers a destroy
        // that happens before initData has run.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
