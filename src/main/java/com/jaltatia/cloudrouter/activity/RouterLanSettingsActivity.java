/*
 * Shows and edits the router's LAN addressing: automatic (dynamic) or manual mode, IP address and
 * netmask, with the MAC shown alongside. loadParams picks one of five save strategies from three
 * module-spec feature flags, and loadData starts LanInfoLoadTask on the shared thread pool. Helper
 * tasks, listeners and a Handler callback each receive this activity and work through its
 * package-visible fields and methods, such as lanInfo, modeValue, refreshNetworkInfo and
 * saveSettings. Background work reaches the views through runOnUiThread or messageHandler. The
 * mode picker returns with request code 1 and the reconnect screen with request code 0.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.DeviceApi;
import com.jaltatia.cloudrouter.api.DeviceScanCallback;
import com.jaltatia.cloudrouter.api.RouterDiscoverDatagram;
import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;
import com.jaltatia.cloudrouter.bean.LanInfoBean;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.validator.LanIpAddrValidator;
import com.jaltatia.cloudrouter.validator.LanNetmaskValidator;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.ErrorTryAgain;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

import java.util.ArrayList;
import java.util.List;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.PreferenceHelper;

public class RouterLanSettingsActivity extends BaseActivity2 {

    /**
     * 模式码中的动态
     */
    private final String MODE_DYNAMIC = "dynamic";
    /**
     * 模式码中的手动
     */
    private final String MODE_MANUAL = "manual";
    /**
     * 自动模式
     */
    private final int TYPE_AUTO = 0x01;
    /**
     * 手动模式
     */
    private final int TYPE_MANUAL = 0x02;

    private final int REQUEST_SIX = 0x06;

    private final int REQUEST_SEVEN = 0x07;

    private final int REQUEST_EIGHT = 0x08;

    private final int REQUEST_NINE = 0x09;

    /**
     * modeValue 0 means manual addressing, compared as "manual" against the router's ip_mode.
     */
    private final int MODE_ZERO = 0;

    /**
     * modeValue 1 means automatic addressing, compared as "dynamic"; the mode picker's result uses
     * the same numbering.
     */
    private final int MODE_ONE = 1;

    boolean wifiConnected = false;

    /**
     * Limits the cloud-login warning dialog to one showing, since applyDemoRestrictions runs on
     * every mode change.
     */
    private boolean tipShown = false;
    private boolean firstLoad = true;

    private boolean supportsMode = false;
    private boolean supportsBandwidth = false;
    private boolean supportsExtended = false;

    /**
     * Current mode choice, MODE_ZERO (manual) or MODE_ONE (automatic). isIpChanged compares it
     * against lanInfo, and it is sent to the mode picker.
     */
    int modeValue;
    String ssid;
    String password;
    private String bssid;
    ArrayList<RouterDiscoverDatagram> scanResults;
    List<CloudDeviceInfoBean> deviceList;
    int savedIndex;
    TPEditor ipEditor;
    TPEditor netmaskEditor;
    private TextView ipLabel, netmaskLabel, macValue;
    TextView macLabel;

    DoubleTextImageViewItem modeItem;

    LoadingView loadingView;

    ErrorTryAgain errorView;

    private int networkId;

    /**
     * Save strategy chosen in loadParams, TYPE_NONE to TYPE_FOUR. It stays -1 when the flags form
     * no known combination, and saveSettings then shows an error toast.
     */
    private int connectionType = -1;

    private final int TYPE_NONE = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;
    private final int TYPE_FOUR = 4;

    private LinearLayout macLayout;
    private LinearLayout ipLayout;
    private LinearLayout netmaskLayout;
    private View lineOne;
    private View lineTwo;
    /**
     * Last LAN state read from the router. While it is null, isIpChanged reports no change.
     */
    LanInfoBean lanInfo;
    SingleInstanceDialog dialog;

    /**
     * Enabled rows get the fixed item height and no margins. Disabled rows wrap their content and
     * take spacing from marginId: 0 adds the large top margin, 1 a small top and bottom margin, 2
     * the large bottom margin, and any other value none. Children are toggled too, so labels and
     * editors follow the row.
     */
    private void setRowEnabled(LinearLayout v, boolean enabled, float height, int marginId) {
        v.setEnabled(enabled);

        for (int i = 0; i < v.getChildCount(); i++) {
            v.getChildAt(i).setEnabled(enabled);
        }

        if (enabled) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            switch (marginId) {
                case 0:
                    params.setMargins(0,
                            (int) context.getResources().getDimension(R.dimen.settings_lan_padding_60px),
                            0, 0);
                    break;
                case 1:
                    params.setMargins(0,
                            (int) context.getResources().getDimension(R.dimen.settings_lan_padding_24px),
                            0, (int) context.getResources().getDimension(R.dimen.settings_lan_padding_24px));
                    break;
                case 2:
                    params.setMargins(0,
                            0, 0, (int) context.getResources().getDimension(R.dimen.settings_lan_padding_60px));
                    break;
            }

            v.setLayoutParams(params);
        }
    }

    /**
     * Posts the message with runOnUiThread so worker tasks can call it directly.
     */
    private void showMessage(int resId) {
        Runnable uiTask = new LanErrorMessageTask(this, resId);

        this.runOnUiThread(uiTask);
    }

    /**
     * Created during field initialisation, so it binds to the Looper of the thread that constructs
     * the activity. Message codes such as 2 and 8 sent here are interpreted by
     * LanSettingsHandlerCallback.
     */
    Handler messageHandler = new Handler(new LanSettingsHandlerCallback(this));

    Runnable refreshTask = new LanRefreshTask(this);

    Runnable ipTask = new LanIpTask(this);

    Runnable scanTask = new LanScanTask(this);

    private DeviceScanCallback scanCallback = new LanScanCallback(this);

    /**
     * 跳转到重连页面
     */
    final void reconnectWifi(int offlineTime) {
        Intent intent = new Intent(RouterLanSettingsActivity.this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 5);
        String tempSsid = ssid;
        // WifiInfo.getSSID wraps a UTF-8 SSID in double quotes, so a quoted Home is passed on as
        // plain Home.
        if (CommonUtils.isQuotedForApi(ssid)) {
            tempSsid = ssid.substring(1, ssid.length() - 1);
        }
        intent.putExtra("ssid", tempSsid);
        intent.putExtra("passwd", password);
        // Hands over the network identity captured in loadParams; the reconnect screen's result
        // returns to onActivityResult under request code 0.
        intent.putExtra("wifimanager_netid", networkId);
        intent.putExtra("offline_time", offlineTime);
        intent.putExtra("bssid", bssid);

        startActivityForResult(intent, 0);
    }

    /**
     * Checks the mode first and, only in manual mode, the IP and netmask text. For example, with
     * ip_mode "dynamic" and modeValue 0 the expected string is "manual", so it returns true
     * without reading the editors.
     */
    final boolean isIpChanged() {
        if (lanInfo == null) {
            return false;
        }

        if (!CommonUtils.equals(lanInfo.ip_mode, modeValue == MODE_ZERO ? MODE_MANUAL : MODE_DYNAMIC)) {
            return true;
        }

        if (modeValue == MODE_ONE) {// 自动，则不需要再去比较ip等
            return false;
        }

        if (!CommonUtils.equals(lanInfo.ipaddr, ipEditor.getText().toString())) {
            return true;
        }

        if (!CommonUtils.equals(lanInfo.netmask, netmaskEditor.getText().toString())) {
            return true;
        }

        return false;
    }

    final void refreshNetworkInfo() {
        // Runs LanInfoDisplayTask on the UI thread, so loader tasks may call this from a worker
        // thread.
        Runnable uiTask = new LanInfoDisplayTask(this);
        this.runOnUiThread(uiTask);
    }

    final void updateViewsForMode() {
        boolean isManual = (modeValue == MODE_ZERO);//是否手动模式，true 手动  false 自动

        // Manual mode uses the active colours and the larger text size; automatic mode greys
        // everything with the smaller size.
        int textColor = context.getResources().getColor(isManual ? R.color.color_type_5 : R.color.color_type_6);
        int labelTextColor = context.getResources().getColor(isManual ? R.color.color_type_8 : R.color.color_type_6);

        float textSize = context.getResources().getDimension(isManual ? R.dimen.text_size_50pt : R.dimen.text_size_40pt);
        float viewHeight = context.getResources().getDimension(R.dimen.item_height);

        //设置分隔
        lineOne.setVisibility(isManual ? View.VISIBLE : View.GONE);
        lineTwo.setVisibility(isManual ? View.VISIBLE : View.GONE);

        //设置mac地址布局
        setRowEnabled(macLayout, isManual, viewHeight, 0);
        macLabel.setTextColor(labelTextColor);
        macLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        macValue.setTextColor(textColor);
        macValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //设置IP编辑框布局
        int editorTextColor = context.getResources().getColor(isManual ? R.color.color_type_1 : R.color.color_type_6);
        setRowEnabled(ipLayout, isManual, viewHeight, 1);
        ipEditor.setTextColor(editorTextColor);
        ipEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ipLabel.setTextColor(textColor);
        ipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //设置子网掩码编辑框布局
        setRowEnabled(netmaskLayout, isManual, viewHeight, 2);
        netmaskEditor.setTextColor(editorTextColor);
        netmaskEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        netmaskLabel.setTextColor(textColor);
        netmaskLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Runs last so the cloud-login greying overrides the colours just applied for manual mode.
        applyDemoRestrictions();
    }

    private void applyDemoRestrictions() {
        // A cloud login makes the page read-only: mode, IP, netmask and save are all disabled. A
        // warning is shown once, and its confirm button also closes the activity.
        if (MainApplication.isCloudLogin()) {
            modeItem.setEnabled(false);
            ipEditor.setEnabled(false);
            ipEditor.setTextColor(context.getResources().getColor(R.color.color_type_8));
            ipLabel.setTextColor(context.getResources().getColor(R.color.color_type_8));
            macValue.setTextColor(context.getResources().getColor(R.color.color_type_8));
            netmaskEditor.setEnabled(false);
            netmaskEditor.setTextColor(context.getResources().getColor(R.color.color_type_8));
            netmaskLabel.setTextColor(context.getResources().getColor(R.color.color_type_8));
            getTitleRightView().setEnabled(false);

            if (!tipShown) {
                final WarningDialog dialog = new WarningDialog(this);
                dialog.setContentText(R.string.lan_settings_just_show);
                dialog.setButtonMode(1);
                dialog.setCancelable(true);
                dialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
                tipShown = true;
            }
        }
    }

    final void saveSettings() {

        // Each connectionType maps to its own save task, run on the shared pool behind a loading
        // dialog. TYPE_NONE attaches its task with setConfirmAction, the others with setTask.
        switch (connectionType) {
            case TYPE_NONE:
                ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
                LanSaveTask saveTask = new LanSaveTask(this, dialog);
                dialog.setConfirmAction(saveTask);
                CachedThreadPool.getExecutor().execute(saveTask);
                break;

            case TYPE_ONE:
                ProcessDialog dialog1 = ViewUtils.showLoadingDialog(activity, null);
                LanSaveTaskV1 saveTaskV1 = new LanSaveTaskV1(this, dialog1);
                dialog1.setTask(saveTaskV1);
                CachedThreadPool.getExecutor().execute(saveTaskV1);
                break;

            case TYPE_TWO:
                ProcessDialog dialog2 = ViewUtils.showLoadingDialog(activity, null);
                LanSaveTaskV2 saveTaskV2 = new LanSaveTaskV2(this, dialog2);
                dialog2.setTask(saveTaskV2);
                CachedThreadPool.getExecutor().execute(saveTaskV2);
                break;

            case TYPE_THREE:
                ProcessDialog dialog3 = ViewUtils.showLoadingDialog(activity, null);
                LanSaveTaskV3 saveTaskV3 = new LanSaveTaskV3(this, dialog3);
                dialog3.setTask(saveTaskV3);
                CachedThreadPool.getExecutor().execute(saveTaskV3);
                break;

            case TYPE_FOUR:
                ProcessDialog dialog4 = ViewUtils.showLoadingDialog(activity, null);
                LanSaveTaskV4 saveTaskV4 = new LanSaveTaskV4(this, dialog4);
                dialog4.setTask(saveTaskV4);
                CachedThreadPool.getExecutor().execute(saveTaskV4);
                break;

            default:
                // Reached when connectionType is still -1, which is the case of extended support
                // without mode or bandwidth support.
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
                break;

        }


    }

    final void loadDevices() {
        // Runs LanDeviceLoadTask off the main thread.
        LanDeviceLoadTask loadTask = new LanDeviceLoadTask(this);
        CachedThreadPool.getExecutor().execute(loadTask);
    }

    final void loadIpFromWifi() {
        // 使用局域网扫描
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only a Wi-Fi connection gives a local address to scan from; otherwise message 8 goes to
        // the handler.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo WifiInfo = manager.getConnectionInfo();
            int ip = WifiInfo.getIpAddress();
            // WifiInfo.getIpAddress returns the IPv4 address as an int, which is converted to
            // dotted text before scanning. Results arrive through scanCallback.
            String addr = CommonUtils.intToIp(ip);
            DeviceApi.scanDevice(addr, scanCallback);
        } else {
            messageHandler.sendEmptyMessage(8);
        }
    }


    /**
     * Cloud login has no router session, so relogin is skipped there.
     */
    final void ensureLogin() {
        // Outside cloud login, this broadcasts a service stop and clears the stored router access
        // token.
        if (!MainApplication.isCloudLogin()) {
            MainApplication.sendStopServiceBroadcast();
            PreferenceHelper.clearRouterAccessToken();
        }
    }

    @Override
    protected void setContentLayout() {
        inflateLayout(R.layout.activity_cloud_lan_settings);
    }

    @Override
    protected void bindViews(View root) {
        ipEditor = (TPEditor) findViewById(R.id.et_cloud_lan_settings_ip);
        ipLabel = (TextView) findViewById(R.id.tv_lan_settings_ip);
        macLabel = (TextView) findViewById(R.id.tv_cloud_lan_settings_mac);
        macValue = (TextView) findViewById(R.id.tv_lan_settings_mac);
        netmaskEditor = (TPEditor) findViewById(R.id.et_cloud_lan_settings_netmask);
        netmaskLabel = (TextView) findViewById(R.id.tv_lan_settings_netmask);
        modeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_lan_setting_param);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_lan_setting_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_cloud_lan_setting_error);
        macLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_mac);
        ipLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_ip);
        netmaskLayout = (LinearLayout) findViewById(R.id.layout_lan_settings_netmask);
        lineOne = findViewById(R.id.line_one);
        lineTwo = findViewById(R.id.line_two);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.lan_settings_name);
        initTitleLeft();
        getTitleRightView().setText(R.string.title_bar_save);
        getTitleRightView().setVisibility(View.GONE);

        // Each editor gets its own validator and error text for invalid IP or netmask input.
        ipEditor.setValidator(R.string.edit_error_ip_not_valid, false, new LanIpAddrValidator());
        netmaskEditor.setValidator(R.string.edit_error_netmask_not_valid, false, new LanNetmaskValidator());

        // Applied here as well as in updateViewsForMode, so a cloud login is read-only before any
        // data loads.
        applyDemoRestrictions();
    }

    @Override
    protected void bindListeners() {
        getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the title back button is also ignored while
                // loading.
                onBackPressed();
            }
        });

        getTitleRightView().setOnClickListener(new LanSaveClickListener(this));

        errorView.setOnClickListener(new LanErrorClickListener(this));

    }

    /**
     * Public with a single View parameter, the signature an XML onClick handler needs. It opens
     * the mode picker with the current modeValue and expects the choice back under request code 1.
     */
    public void jumpAction(View view) {
        Intent intent = new Intent(RouterLanSettingsActivity.this, RouterLanSettingsModeActivity.class);
        intent.putExtra("mode", modeValue);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void loadParams() {
        // Captures the current Wi-Fi BSSID, SSID and network id for reconnectWifi. When not on
        // Wi-Fi, these fields keep their defaults.
        wifiConnected = AppUtil.isWifiConnected(MainApplication.getAppContext());
        if (wifiConnected) {
            WifiManager manger = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo info = manger.getConnectionInfo();
            bssid = manger.getConnectionInfo().getBSSID();
            ssid = info.getSSID();
            networkId = info.getNetworkId();
        }

        supportsMode = ModuleSpecApi.isFunctionSupported(19);
        supportsBandwidth = ModuleSpecApi.isFunctionSupported(20);
        supportsExtended = ModuleSpecApi.isFunctionSupported(21);

        // Flag 21 with 20 selects TYPE_FOUR, and 21 with 19 selects TYPE_TWO. Without 21, flag 20
        // selects TYPE_THREE, 19 selects TYPE_ONE, and neither gives TYPE_NONE. Bandwidth support
        // wins over mode support, and flag 21 alone leaves connectionType at -1.
        if (supportsExtended) {
            if (supportsBandwidth) {
                connectionType = TYPE_FOUR;
            } else if (supportsMode) {
                connectionType = TYPE_TWO;
            } else {
                Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
            }
        } else if (supportsBandwidth) {
            connectionType = TYPE_THREE;
        } else if (supportsMode) {
            connectionType = TYPE_ONE;
        } else {
            connectionType = TYPE_NONE;
        }
    }

    @Override
    protected void loadData() {
        // Shows both the inline loading view, which also blocks back navigation, and a loading
        // dialog tied to LanInfoLoadTask through setConfirmAction.
        loadingView.startLoading(RouterLanSettingsActivity.this);

        ProcessDialog dialog = ViewUtils.showLoadingDialog(activity, null);
        LanInfoLoadTask loadTask = new LanInfoLoadTask(this, dialog);
        dialog.setConfirmAction(loadTask);
        CachedThreadPool.getExecutor().execute(loadTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the mode picker. Its "mode" extra, 1 for automatic and anything else for
        // manual, replaces modeValue and restyles the rows; a result without extras keeps the
        // current mode.
        if (requestCode == 1) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            modeValue = data.getExtras().getInt("mode");
            if (modeValue == 1) {
                modeItem.setRightText(R.string.lan_settings_mode_auto);
                updateViewsForMode();
            } else {
                modeItem.setRightText(R.string.lan_settings_mode_manual);
                updateViewsForMode();
            }
        } else if (requestCode == 0) {
            messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is active.
        if (loadingView != null && loadingView.isLoading()) {
            return;
        }
        finish();

    }

}
