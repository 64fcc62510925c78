/*
 * Presents the caller's region list as radio rows, saves the chosen row to the router and then
 * reconnects the phone to the router's Wi-Fi. The region list, current selection, DFS flag and
 * Wi-Fi credentials arrive as intent extras written by start and read back in onSetupData.
 * selectedRegion tracks the row picked in RegionAdapter, and savedRegion tracks the last value the
 * router accepted. The save button and the back-press prompt both depend on whether those two
 * differ. A successful save may first run a DFS countdown; after that, bindViews rebuilds the
 * phone's network entry and opens ReconnectFragment.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.adapter.HeaderFooterAdapter;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.RegionBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.Clearable;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.CountdownDialog;
import com.jaltatia.cloudrouter.widget.DividerItemDecoration;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.WarningDialog;

import java.util.ArrayList;

/**
 * Lets the user pick the wireless region of the router.
 */
public class RouterHostSettingAreaActivity extends TitleBarActivity implements View.OnClickListener {

    private RecyclerView areaList;
    private ArrayList<RegionBean> regions;
    /**
     * Position of the checked row in regions; the position, not a RegionBean code, is what
     * saveRegion sends to the router.
     */
    private int selectedRegion = 0;
    /**
     * Last region the router accepted; when it equals selectedRegion there is nothing left to
     * save.
     */
    private int savedRegion = 0;
    private boolean needDfs = false;
    /**
     * Stays null until the location-permission callback in onSetupFinished runs; while it is null,
     * bindViews skips the phone-side network re-add.
     */
    private WifiManager wifiManager;
    private String bssid  = "";
    private String ssid = "";
    private String password = "";
    /**
     * Id returned by WifiManager.addNetwork; it is -1 when adding failed or was skipped, and it is
     * forwarded to ReconnectFragment in either case.
     */
    private int netId = -1;

    /**
     * The extra keys here must match the ones read in onSetupData. regions travels as a
     * Serializable ArrayList, and currentRegion becomes the initially checked row position.
     */
    public static void start(Activity activity,ArrayList<RegionBean> regions, int currentRegion,boolean needDfs, String ssid,String password, int requestCode) {
        Intent intent = new Intent(activity, RouterHostSettingAreaActivity.class);
        intent.putExtra("area_region",currentRegion);
        intent.putExtra("need_dfs",needDfs);
        intent.putExtra("wifi_ssid",ssid);
        intent.putExtra("wifi_pwd",password);
        intent.putExtra("area_region_list",regions);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Waits dfsWaitTime seconds before reconnecting. For example, 60 gives a title formatted with
     * 60 and content "60s"; when the countdown ends, bindViews runs and the dialog closes.
     */
    private void showDfsDialog( final int dfsWaitTime ) {
        final CountdownDialog dialog = new CountdownDialog(this, dfsWaitTime);
        dialog.setTitleText(String.format(getResources().getString(R.string.setting_wireless_dfs_dialog_title),dfsWaitTime));
        dialog.setContent(dfsWaitTime + "s");
        dialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                bindViews();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the reconnect flow after a save, and only for non-cloud logins. It drops any saved
     * phone network for ssid, adds a fresh one, and shows ReconnectFragment with the credentials,
     * netId and bssid. For cloud logins it does nothing.
     */
    private void bindViews(){
        if(!MainApplication.isCloudLogin()){
            if(wifiManager != null){
                WifiConfiguration config = AppUtil.findConfiguredNetwork(wifiManager, ssid, false);
                if ( config != null )
                {
                    wifiManager.disableNetwork(config.networkId);
                    wifiManager.removeNetwork(config.networkId);
                }
                WifiConfiguration conf = AppUtil.createWifiConfiguration(ssid, TextUtils.isEmpty(password) ? null : password, true);
                netId = wifiManager.addNetwork(conf);
                // If the configuration built with a last argument of true is rejected, a second
                // one built with false is tried; netId stays -1 only if both are rejected.
                if ( netId == -1 )
                {
                    conf = AppUtil.createWifiConfiguration(ssid, TextUtils.isEmpty(password) ? null : password, false);
                    netId = wifiManager.addNetwork(conf);
                }
                LogUtil.infoWithTag("#CloudWlanHostSettings reconnect#:", "ssid: " + ssid + ", netId: " + netId);
            }
            // A null or empty ssid or password is passed on as an empty string, so the fragment
            // never receives null for them.
            Bundle bundle = new Bundle();
            bundle.putString("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
            bundle.putString("passwd", TextUtils.isEmpty(password) ? "" : password);
            bundle.putInt("wifimanager_netid",netId);
            bundle.putInt("reconnect_type", 2);
            bundle.putInt("offline_time",30);
            bundle.putString("bssid",bssid);
            ReconnectFragment.show(RouterHostSettingAreaActivity.this, ReconnectFragment.TAG, bundle);
        }
    }

    /**
     * Sends selectedRegion on the executor. The Runnable is also failDialog's confirm action, so a
     * -1 result can be retried with the same selection.
     */
    private void saveRegion() {

        final SingleInstanceDialog failDialog = ViewUtils.createTwoButtonDialog(activity);
        final ProcessDialog progressDialog = ViewUtils.showLoadingDialog(activity, null);
        final Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                showDialog(progressDialog);
                final int result = RouterSettingsApi.setWlanRegion(selectedRegion);
                dismissDialog(progressDialog);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result == 0) {
                            // Recording the saved value and disabling save means a later back
                            // press leaves without the unsaved-changes prompt.
                            savedRegion = selectedRegion;
                            getRightButton().setEnabled(false);
                            ToastUtil.showToast(R.string.setting_success_tittle);
                            int dfsWaitTime = MainApplication.getRouterComm().getSlpIntValue("wireless", "null", "dfs_wait_time").getIntValue();
                            RouterDevice currentDevice = MainApplication.deviceManager.getCurrentDevice();
                            // With feature 42, the router supplies the DFS wait: a positive
                            // dfs_wait_time such as 60 starts a 60 s countdown, while 0 or less
                            // reconnects at once. Without that feature, a fixed 70 s countdown is
                            // used only when a current device exists, its dfsEnabled flag is set,
                            // and the caller passed needDfs as true.
                            if (routerComm.isFeatureSupported(42)) {
                                if (dfsWaitTime>0) {
                                    showDfsDialog(dfsWaitTime);
                                    return;
                                }
                            } else {
                                if (currentDevice != null && currentDevice.routerState.dfsEnabled && needDfs) {
                                    showDfsDialog( 70 );
                                    return;
                                }
                            }

                            // Reached only when no DFS countdown applies; otherwise bindViews runs
                            // from the countdown callback.
                            bindViews();

                        } else if (result == -1) {

                            failDialog.show();
                        } else {
                            MainApplication.showCustomDialog(activity, result);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(result));
                        }
                    }
                });
            }
        };
        failDialog.setConfirmAction(checkRunnable);
        SingleThreadPool.getExecutor().execute(checkRunnable);

    }

    /**
     * Each row view is cast to RadioButton, so radiobutton_list_item must inflate to a RadioButton
     * at its root.
     */
    static class RegionViewHolder extends RecyclerView.ViewHolder {
        public RegionViewHolder(View v) {
            super(v);
            radioButton = (RadioButton)v;
        }
        RadioButton radioButton;
    }

    /**
     * Rows come straight from regions; a null list yields zero rows.
     */
    class RegionAdapter extends HeaderFooterAdapter<RegionViewHolder> {
        @Override
        public int getDataItemType(int position) {
            return 0;
        }
        @Override
        public int getDataCount() {
            return regions == null ? 0 : regions.size();
        }
        @Override
        public void bindDataViewHolder(RegionViewHolder holder, int position) {
            // A region whose code is 0 gets the default-region label appended to its name.
            holder.radioButton.setText(regions.get(position).getName() +(regions.get(position).getCode()==0? getString(R.string.wlan_settings_region_default):""));
            holder.radioButton.setChecked(position == selectedRegion);
            // Each bind re-evaluates the save button, enabling it only while the checked row
            // differs from the saved one.
            getRightButton().setEnabled(selectedRegion != savedRegion);
        }

        @Override
        public RegionViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            final RegionViewHolder holder = new RegionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radiobutton_list_item, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicking a row moves the selection and rebinds every row, which unchecks the
                    // previous row and refreshes the save button.
                    selectedRegion = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            return holder;
        }
    }

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        areaList = contentView.findViewById(R.id.setting_host_area_rv);
    }

    @Override
    protected void onSetupFinished() {
        super.onSetupFinished();
        // The BSSID is captured only once location permission is granted; until then, bssid keeps
        // its initial value.
        runWithLocationPermission(new Clearable() {
            @Override
            public void clear() {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                bssid = wifiInfo.getBSSID();
            }
        });
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_settings_area);
    }

    @Override
    protected void onSetupData() {
        super.onSetupData();
        // All setup state comes from the extras written by start. selectedRegion and savedRegion
        // start equal, so save stays off until the user picks another row.
        regions = (ArrayList<RegionBean>) getIntent().getSerializableExtra("area_region_list");
        needDfs = getIntent().getBooleanExtra("need_dfs",false);
        ssid = getIntent().getStringExtra("wifi_ssid");
        password = getIntent().getStringExtra("wifi_pwd");
        selectedRegion = getIntent().getIntExtra("area_region", 0);
        savedRegion = selectedRegion;
    }

    @Override
    public void onBackPressed() {
        // With an unsaved selection, back asks for confirmation through initLayout instead of
        // closing.
        if(savedRegion == selectedRegion){
            super.onBackPressed();
        }else{
            initLayout();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_base_title_bar_left:
                onBackPressed();
                break;
            case R.id.btn_base_title_bar_right:
                // The result is marked OK before the background save starts.
                setResult(RESULT_OK);
                saveRegion();
                break;
        }
    }

    @Override
    protected void onSetupEvents() {
        super.onSetupEvents();
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        setTitleText(getString(R.string.wlan_settings_country));
        getRightButton().setText(R.string.title_bar_save);
        showBackButton();
        getBackButton().setOnClickListener(this);
        getRightButton().setOnClickListener(this);
        // Disabled until a row different from savedRegion is picked.
        getRightButton().setEnabled(false);
        areaList.setLayoutManager(new LinearLayoutManager(this));
        areaList.setAdapter(new RegionAdapter());
        areaList.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_shape),
                                                             getResources().getDimensionPixelOffset(R.dimen.padding_large),
                                                             getResources().getColor(R.color.white)));

    }

    /**
     * Unsaved-changes prompt: the right button dismisses the dialog and finishes without saving,
     * and the left button only dismisses it.
     */
    protected void initLayout(){
        final WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText(R.string.dialog_warning_not_save_tip);
        dialog.getLeftButton().setText(R.string.common_cancel);
        dialog.getRightButton().setText(R.string.btn_acion_confirm);
        dialog.getRightButton().setTextColor(getResources().getColor(R.color.color_dialog_normal));
        dialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == dialog.getRightButton().getId()) {
                    finish();
                }
            }
        });
        dialog.show();
    }
}
