/*
 * Shows read-only LTE modem details: carrier, SIM state, network mode, signal strength, vendor,
 * product, firmware version, IMEI and IMSI. When setup finishes, a refresh task runs on the
 * single-thread executor. It calls RouterSettingsApi.queryLteInfo4g while a loading dialog is
 * shown, then moves to the UI thread. On success it fills the text views by reading "lte_manager"
 * values through routerComm. On code -1 it offers a confirm dialog that runs the same task again.
 * Any other code shows an error dialog and a toast.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.View;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;

public class RouterNetSettingsMonetInfoActivity extends TitleBarActivity {
    private TextView ispView;
    private TextView simStatusView;
    private TextView networkStatusView;
    private TextView signalInfoView;
    private TextView venderView;
    private TextView productView;
    private TextView versionView;
    private TextView imeiView;
    private TextView imsiView;

    /**
     * Reads the 4G section ("info_4g") and the base section ("info_base") of "lte_manager". This
     * must run on the UI thread after onSetupViews, because it writes to the views bound there.
     * Numeric ISP and SIM codes are turned into text through string-array resources.
     */
    private void initLayout() {
        int isp = routerComm.getSlpIntValue("lte_manager", "info_4g", "isp").getIntValue();
        int simStatus = routerComm.getSlpIntValue("lte_manager", "info_4g", "sim_status").getIntValue();
        String networkStatus = routerComm.getSlpStringValue("lte_manager", "info_4g", "network_mode").getStringValue();
        int signalInfo = routerComm.getSlpIntValue("lte_manager", "info_4g", "signal_info").getIntValue();

        String vender = routerComm.getSlpStringValue("lte_manager", "info_base", "vender").getStringValue();
        String product = routerComm.getSlpStringValue("lte_manager", "info_base", "product").getStringValue();
        String version = routerComm.getSlpStringValue("lte_manager", "info_base", "version").getStringValue();
        String imei = routerComm.getSlpStringValue("lte_manager", "info_base", "imei").getStringValue();
        String imsi = routerComm.getSlpStringValue("lte_manager", "info_base", "imsi").getStringValue();

        String[] monetIspArr = getResources().getStringArray(R.array.monet_isp);
        String[] monetSimStatusArr = getResources().getStringArray(R.array.monet_sim_status);

        // An index outside the resource array shows empty text instead of throwing. For example,
        // isp 5 with a three-entry monet_isp array gives "", and -1 also gives "".
        ispView.setText(isp >= 0 && isp < monetIspArr.length ? monetIspArr[isp] : "");
        simStatusView.setText(simStatus >= 0 && simStatus < monetSimStatusArr.length ? monetSimStatusArr[simStatus] : "");
        networkStatusView.setText(networkStatus);
        // The raw integer is shown with a percent sign, so 75 is displayed as "75%".
        signalInfoView.setText(signalInfo + "%");
        venderView.setText(vender);
        productView.setText(product);
        versionView.setText(version);
        imeiView.setText(imei);
        imsiView.setText(imsi);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_router_net_settings_monet_info);
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_lte_net_info);
        showBackButton();

        ispView = ((TextView) findViewById(R.id.monet_isp_tv));
        simStatusView = ((TextView) findViewById(R.id.monet_sim_status_tv));
        networkStatusView = (TextView) findViewById(R.id.monet_network_status_tv);
        signalInfoView = (TextView) findViewById(R.id.monet_signal_info_tv);
        venderView = (TextView) findViewById(R.id.monet_vender_tv);
        productView = (TextView) findViewById(R.id.monet_product_tv);
        versionView = (TextView) findViewById(R.id.monet_version_tv);
        imeiView = (TextView) findViewById(R.id.monet_imei_tv);
        imsiView = (TextView) findViewById(R.id.monet_imsi_tv);
    }

    @Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSetupFinished() {
        // Both dialogs are created once on the UI thread before any task runs, so every run or
        // retry reuses the same instances.
        final ProcessDialog processDialog = ViewUtils.showLoadingDialog(activity, null);
        final SingleInstanceDialog confirmDialog = ViewUtils.createTwoButtonDialog(activity);
        // Runs on the executor thread. The query blocks until it returns an error code, where 0
        // means success. The dialog is dismissed before control returns to the UI thread.
        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                showDialog(processDialog);
                final int errorCode = RouterSettingsApi.queryLteInfo4g();
                dismissDialog(processDialog);
                // Branching happens on the UI thread because each branch touches views or dialogs.
                // errorCode is final so the inner Runnable can capture it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            initLayout();
                        } else if (errorCode == -1) {
                            // Confirming this dialog runs refreshTask again through the action set
                            // below, so the user can retry the query as many times as they like.
                            confirmDialog.show();
                        } else {
                            // Codes other than 0 and -1 show both the application's custom dialog
                            // for that code and a toast with the mapped message.
                            MainApplication.showCustomDialog(activity, errorCode);
                            ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
                        }
                    }
                });
            }
        };

        // This is wired before the first execute, so the retry path exists even if the first query
        // fails at once.
        confirmDialog.setConfirmAction(refreshTask);

        SingleThreadPool.getExecutor().execute(refreshTask);
    }
}
