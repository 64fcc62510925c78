/*
 * Shows and edits the router's file-sharing settings: an on/off switch, an account and password
 * pair, and a list of storage devices. JSON requests go out through sendToDut and sendRequest to
 * RouterRequestApi, tagged with msg types that a WifiSendResponseCallback carries along with this
 * screen's handler. Device actions, the mount-info query and device refreshes run as tasks on
 * CachedThreadPool instead of as direct requests. The mount-info query and device refresh each get
 * a two-button dialog as a loading controller, and their task is also registered as that dialog's
 * confirm action. isSettingChanged compares the recorded turnOn and securityConfig with the
 * widgets.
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
import com.jaltatia.cloudrouter.callback.InputLengthTipListener;
import com.jaltatia.cloudrouter.entity.FilessGetConfigSecurity;
import com.jaltatia.cloudrouter.entity.FilessGetDeviceSingleInfo;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPEditor;

import java.util.ArrayList;
import java.util.Timer;

/**
 * FileSharing setting
 */
public class WifiSonFileShareSettingsActivity extends BaseSectionActivity {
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
    WifiDeviceListAdapter deviceAdapter;
    ArrayList<FilessGetDeviceSingleInfo> deviceList;
    ProcessDialog loadingDialog;
    Resources resources;
    /**
     * Set to 0 in initData.
     */
    int pendingIndex;
    int selectedPosition;

    // recorder the last setting to censor is there any change

    boolean turnOn;
    /**
     * Account and password as last loaded. This must be non-null whenever turnOn is true, because
     * isSettingChanged reads its fields in that case.
     */
    FilessGetConfigSecurity securityConfig;

    // Final message flag used to comminucate between thread and UI thread
    private final int msgInitial = 0;
    private final int msgSecurityQuery = 1;
    private final int msgLoadEnd = 2;
    private final int msgMountQuery = 3;
    private final int msgDeviceInfo = 4;
    private final int msgSetConfig = 5;
    private final int msgUnmount = 6;
    /**
     * The extra codes 7 and 8 extend the shared set; each code tells the handler callback which
     * reply or step it is handling.
     */
    private final int msgRemoveDevice = 7;
    private final int msgRefresh = 8;

    /**
     * Static and separate from the counter in CloudFileShareSettings. sendRequest sets it to 5 for
     * a fresh request and lowers it by one for each call made with loadPending true.
     */
    public static int pendingCount;
    private final int maxInputLength = 32;
    boolean isFirstRun = true;

    /**
     * Handler used to comminucate between thread and UI thread
     */
    Handler handler = new Handler(new WifiSonHandlerCallback(this));

    /**
     * Save new advaned setting of filess
     * @param config
     */
    private void saveFilessConfig(String config) {
        LogUtil.debug("setFilessConfig " + config);
        // Tagged msgSetConfig so the reply can be handled as the result of a save.
        sendToDut(config, handler, msgSetConfig);
    }

    /**
     * Runs the task matching the type of the device at the given position
     * @param position
     */
    private void performDeviceAction(int position, final String availiable, final String fileSystem) {
        // position must index deviceList; an out-of-range value makes ArrayList.get throw before
        // any task starts.
        FilessGetDeviceSingleInfo device = deviceList.get(position);
        // Type 0 devices get a DeviceActionTask built from the availiable value. Every other type
        // gets an OtherDeviceActionTask built from fileSystem, and the unused string is simply
        // dropped.
        if (device.type == 0) {
            DeviceActionTask task = new DeviceActionTask(this, availiable);
            CachedThreadPool.getExecutor().execute(task);
        } else {
            OtherDeviceActionTask task = new OtherDeviceActionTask(this, fileSystem);
            CachedThreadPool.getExecutor().execute(task);
        }
    }



    /**
     * Used to send request to dut
     */
    public static void sendToDut(String json, Handler handler, int type) {
        LogUtil.debug("send msg to dut:" + json);
        // Always passes loadPending false, so every call through here resets pendingCount to 5.
        sendRequest(json, handler, type, false);
    }

    /**
     * Used to send request to dut, resetting or decreasing the pending count
     */
    public static void sendRequest(String json, Handler handler, int type, boolean loadPending) {
        if (loadPending) {
            // Example: a fresh send sets 5, and two later calls with loadPending true leave 3. The
            // count is not bounded below here.
            pendingCount --;
        } else {
            pendingCount = 5;
        }
        // The callback is built with the original json, the handler and the type.
        RouterRequestApi.sendEncodedRequest(json, new WifiSendResponseCallback(
                        json, handler, type));
    }

    /**
     * Example: the recorded state is on and the switch is on, but the password editor differs from
     * securityConfig.password, so the result is true. If the switch no longer matches turnOn, the
     * result is true without reading any text.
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
        // Posting through runOnUiThread lets worker tasks ask for a refresh.
        runOnUiThread(new WifiSonRefreshRunnable(this));
    }

    /**
     * Send request to dut for current filess advance setting
     */
    final void requestSecurityConfig() {
        String config = "{\"method\":\"get\",\"nas\": {\"name\": [\"security_1\"]}}";
        // Asks the nas section for the entry named security_1; the reply is tagged
        // msgSecurityQuery.
        sendToDut(config, handler, msgSecurityQuery);
    }

    /**
     * Runs the mount info query task under a loading controller
     */
    final void requestMountInfo() {
        // The dialog is created first so the task can be built around it. The same task is then
        // set as its confirm action and started at once on the pool.
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(this);
        MountInfoQueryTask task = new MountInfoQueryTask(this, loadingController);
        loadingController.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    final void refreshStorageDevices() {
        // Same pattern as requestMountInfo, but with a DeviceRefreshTask.
        SingleInstanceDialog loadingController = ViewUtils.createTwoButtonDialog(this);
        DeviceRefreshTask task = new DeviceRefreshTask(this, loadingController);
        loadingController.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }



    @Override
    protected void setContentLayout() {
        setContentViewResource(R.layout.activity_cloud_file_share_settings);
    }

    /**
     * adminError wins and shows errorMsg. Code 999998 shows defaultMsg, 999999 shows nothing, and
     * other codes are mapped through CommonUtils.getErrorMessage.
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
    protected void bindViews(View rootView) {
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
        getTitleRightView().setText(R.string.title_bar_save);
        getTitleRightView().setVisibility(View.VISIBLE);
        noStorageLayout.setVisibility(View.GONE);
        storageDeviceList.setVisibility(View.GONE);
        // Each editor gets its own InputLengthTipListener showing the shared length tip.
        accountEditor.setValidator(R.string.filess_input_length_tip, false, new InputLengthTipListener());
        passwordEditor.setValidator(R.string.filess_input_length_tip, false, new InputLengthTipListener());
        // Input is capped at maxInputLength (32) characters.
        accountEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        passwordEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        deviceList = new ArrayList<>();
        // The adapter receives the same deviceList instance that this activity keeps in its field.
        deviceAdapter = new WifiDeviceListAdapter(WifiSonFileShareSettingsActivity.this, WifiSonFileShareSettingsActivity.this, R.layout.list_filess_device_item,
                deviceList);
        storageDeviceList.setAdapter(deviceAdapter);
        pendingIndex = 0;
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
    protected void bindListeners() {
        getTitleLeftView().setOnClickListener(new WifiSonTitleLeftClickListener(this));
        getTitleRightView().setOnClickListener(new WifiSonSaveClickListener(this));
        openCloseSwitch.setOnChangedListener(new WifiSonSwitchChangedListener(this));
        passwordEditor.setTextChanger(new WifiSonPasswordTextChanger(this));
        accountEditor.setTextChanger(new WifiSonAccountTextChanger(this));
    }

    @Override
    protected void loadInitialData() {
        loadingView.startLoading(this);
        // msgInitial is queued before msgLoadEnd, and the handler processes them in that order
        // after loading has started.
        handler.sendEmptyMessage(msgInitial);
        handler.sendEmptyMessage(msgLoadEnd);
    }

    @Override
    public void onBackPressed() {
        // Closes without consulting isSettingChanged, so unsaved edits are dropped.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops any tasks still scheduled on the timer; the null check covers a destroy that
        // happens before initData has run.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
