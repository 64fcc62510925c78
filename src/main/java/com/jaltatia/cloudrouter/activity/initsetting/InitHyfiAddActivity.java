/*
 * Drives the initial-setup step that adds a new device and then moves the phone onto the new Wi-Fi
 * settings. onCreate queries three router features into support5G, support5G4 and supportBS and
 * derives mode from them. The button listeners, dialog listeners, handler and tasks all receive
 * this activity and call back into its package-visible methods. Each task runs on the shared
 * cached thread pool behind a loading dialog, and a two-button dialog holds the same task as its
 * confirm action. updateSavedNetworks rewrites the phone's saved networks from
 * MainApplication.guidanceEntity, and startReconnect hands the network for selectedBand to
 * SettingReconnectActivity.
 */
package com.jaltatia.cloudrouter.activity.initsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.InitAppActivity;
import com.jaltatia.cloudrouter.activity.basesection.SettingReconnectActivity;
import com.jaltatia.cloudrouter.activity.entrysection.SelectBindActivity;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.slpservicejni.RouterApi.RouterComm;
import com.jaltatia.cloudrouter.util.AppUtil;

public class InitHyfiAddActivity extends Activity {

    /**
     * Set in onCreate; updateSavedNetworks depends on it, so that method must not run before
     * onCreate.
     */
    private WifiManager wifiManager;
    /**
     * Filled in onCreate from router feature queries. These flags decide mode, which bands get
     * saved, and which SSIDs reconnectToWifi compares.
     */
    private boolean support5G;
    private boolean support5G4;
    private boolean supportBS;

    private Button nextButton;
    private TextView notAddText;

    RouterComm routerComm;

    /**
     * Set to this in onCreate and used as the context for dialogs and runOnUiThread; any method
     * that uses it before onCreate gets null.
     */
    Activity activity;

    /**
     * Network the phone is connected to: 1 = 2.4G, 2 = 5G, 3 = 5G1,
     * 4 = 5G4, 5 = BS.
     */
    private int selectedBand = 1;

    /**
     * These ids come from WifiManager.addNetwork in updateSavedNetworks. addNetwork returns -1
     * when it fails, and that value is passed on unchanged as the wifimanager_netid extra.
     */
    private int netId2G;
    private int netId5G;
    private int netId5G1;
    private int netId5G4;
    private int netIdBS;
    /**
     * BSSID of the current connection, captured in reconnectToWifi. It is null until then and is
     * sent to the reconnect page as it stands.
     */
    private String bssid;

    /**
     * Copies of the target SSIDs and passwords, made by reconnectToWifi outside the BS case. The
     * 5G pair starts empty, and when 5G4 is supported it holds the 5G1 values instead of the 5G
     * ones.
     */
    String wifi2GSSID;
    String wifi5GSSID = "";
    String wifi5G4SSID = "";
    String wifi2GPWD;
    String wifi5GPWD = "";
    String wifi5G4PWD = "";

    /**
     * Supported bands: 1 = 2.4G only, 2 = with 5G, 3 = with 5G1 and 5G4,
     * 4 = BS with 5G, 5 = BS with 5G1 and 5G4.
     */
    int mode = 1;

    Handler handler = new InitHyfiAddHandler(this);

    /**
     * Click listeners built when the fields are initialized; onCreate attaches them to the next
     * button and the not-add text.
     */
    private View.OnClickListener nextClickListener = new InitHyfiNextClickListener(this);

    private View.OnClickListener notAddClickListener = new InitHyfiNotAddClickListener(this);

    /**
     * Shows the loading dialog, registers the task as the confirm action of a two-button dialog,
     * and queues the task on the pool. startCheckTask, reconnectToWifi, checkWifiOnly and
     * startRemoveTask follow the same three steps, each with its own task.
     */
    final void startAddTask() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog controller = ViewUtils.createTwoButtonDialog(activity);
        InitHyfiAddTask task = new InitHyfiAddTask(this, loadingDialog);
        controller.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * Opens the reconnect page for the selected network.
     */
    private void startReconnect(int time) {
        GuidanceEntity entity = MainApplication.guidanceEntity;
        Intent intent = new Intent(InitHyfiAddActivity.this,
                SettingReconnectActivity.class);
        // Chooses the entity's SSID and password and the matching saved network id. For example,
        // selectedBand 3 sends wifi5G1SSID, wifi5G1PWD and netId5G1. A value outside 1 to 5 adds
        // none of these three extras.
        switch (selectedBand) {
        case 1:
            intent.putExtra("ssid",
                    entity.wifi2GSSID);
            intent.putExtra("passwd",
                    entity.wifi2GPWD);
            intent.putExtra("wifimanager_netid", netId2G);
            break;

        case 2:
            intent.putExtra("ssid",
                    entity.wifi5GSSID);
            intent.putExtra("passwd",
                    entity.wifi5GPWD);
            intent.putExtra("wifimanager_netid", netId5G);
            break;
        case 3:
            intent.putExtra("ssid",
                    entity.wifi5G1SSID);
            intent.putExtra("passwd",
                    entity.wifi5G1PWD);
            intent.putExtra("wifimanager_netid", netId5G1);
            break;
        case 4:
            intent.putExtra("ssid",
                    entity.wifi5G4SSID);
            intent.putExtra("passwd",
                    entity.wifi5G4PWD);
            intent.putExtra("wifimanager_netid", netId5G4);
            break;
        case 5:
            intent.putExtra("ssid",
                    entity.wifiBSSSID);
            intent.putExtra("passwd",
                    entity.wifiBSPWD);
            intent.putExtra("wifimanager_netid", netIdBS);
            break;
        default:
            break;
        }
        // bssid and the offline time are added for every band, including the default case.
        intent.putExtra("bssid", bssid);
        intent.putExtra("offline_time", time);
        startActivity(intent);
    }

    private void showLoadingOnUi(final ProcessDialog dialog) {
        // Posts the work to the main thread, so worker tasks can show the dialog through this
        // method.
        activity.runOnUiThread(new InitHyfiShowLoadingRunnable(this, dialog));
    }

    final void showWirelessWarning() {
        WarningDialog dialog = new WarningDialog(this);
        // Uses init_hyfi_wireless_warning_title when neither 5G flag is set, and
        // init_hyfi_wireless_warning_title2 when either flag is set.
        if (!support5G && !support5G4) {
            dialog.setTitleText(R.string.init_hyfi_wireless_warning_title);
        } else {
            dialog.setTitleText(R.string.init_hyfi_wireless_warning_title2);
        }
        dialog.setTitleGravity(3);
        dialog.getLeftButton().setText(
                R.string.init_hyfi_wireless_warning_cancel);
        dialog.getRightButton().setText(
                R.string.init_hyfi_wireless_warning_confirm);
        dialog.setButtonClickListener(new InitHyfiWirelessWarningListener(this, dialog));
        dialog.show();
    }

    final void hideLoadingOnUi(final ProcessDialog dialog) {
        // Like showLoadingOnUi, this posts the dismissal to the main thread so a pool task can
        // call it.
        activity.runOnUiThread(new InitHyfiHideLoadingRunnable(this, dialog));
    }

    final void startCheckTask() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog controller = ViewUtils.createTwoButtonDialog(activity);
        InitHyfiCheckTask task = new InitHyfiCheckTask(this, loadingDialog);
        controller.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    /**
     * Reconnects to Wi-Fi when the guidance requires it.
     */
    final void reconnectOrSkip() {
        // The shared guidance entity decides whether the phone must switch networks or only the
        // current Wi-Fi is checked.
        if (MainApplication.guidanceEntity.needWifiReconnect) {
            reconnectToWifi();
        } else {
            checkWifiOnly();
        }
    }

    /**
     * Picks the network matching the current connection and starts the
     * reconnect task.
     */
    private void reconnectToWifi() {
        GuidanceEntity entity = MainApplication.guidanceEntity;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // With BS supported and enabled, any Wi-Fi connection selects band 5 and records its BSSID
        // without comparing SSIDs. The wifi* copy fields are left as they were.
        if ((supportBS) && (entity.enableBS)) {
            // With no active network, or one that is not Wi-Fi, selectedBand keeps its earlier
            // value (1 at first) and bssid stays unchanged.
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wfInfo = wifiManager.getConnectionInfo();
                    selectedBand = 5;
                    bssid = wfInfo.getBSSID();
                }
            }
        } else {
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wfInfo = wifiManager.getConnectionInfo();
                    // The checks run in order, and a later match overrides an earlier one. getSSID
                    // returns the name in double quotes when it decodes as UTF-8. Example: a
                    // connection to old5G4SSID with 5G4 supported ends at band 4, while a match on
                    // oldBSSSID sets band 1.
                    if (CommonUtils.equalsIgnoreQuotes(entity.old2GSSID, wfInfo.getSSID(), false, true)) {
                        selectedBand = 1;
                    }
                    if (support5G && CommonUtils.equalsIgnoreQuotes(entity.old5GSSID, wfInfo.getSSID(), false, true)) {
                        selectedBand = 2;
                    }
                    if (support5G4  && CommonUtils.equalsIgnoreQuotes(entity.old5G1SSID, wfInfo.getSSID(), false, true)) {
                        selectedBand = 3;
                    }
                    if (support5G4 && CommonUtils.equalsIgnoreQuotes(entity.old5G4SSID, wfInfo.getSSID(), false, true)) {
                        selectedBand = 4;
                    }
                    if (supportBS && CommonUtils.equalsIgnoreQuotes(entity.oldBSSSID, wfInfo.getSSID(), false, true)) {
                        selectedBand = 1;
                    }
                    bssid = wfInfo.getBSSID();
                }
            }

            // With both 5G flags set, the 5G1 values overwrite the 5G values copied just above.
            wifi2GSSID = entity.wifi2GSSID;
            wifi2GPWD = entity.wifi2GPWD;
            if (support5G) {
                wifi5GSSID = entity.wifi5GSSID;
                wifi5GPWD = entity.wifi5GPWD;
            }
            if (support5G4) {
                wifi5GSSID = entity.wifi5G1SSID;
                wifi5GPWD = entity.wifi5G1PWD;
                wifi5G4SSID = entity.wifi5G4SSID;
                wifi5G4PWD = entity.wifi5G4PWD;
            }
        }

        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog controller = ViewUtils.createTwoButtonDialog(activity);
        // The task receives the entity directly, in addition to the fields set above.
        InitHyfiReconnectTask task = new InitHyfiReconnectTask(this, loadingDialog, entity);
        controller.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    private void checkWifiOnly() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog controller = ViewUtils.createTwoButtonDialog(activity);
        InitHyfiNoReconnectTask task = new InitHyfiNoReconnectTask(this, loadingDialog);
        controller.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    final void goToSearch() {
        Intent intent = new Intent(InitHyfiAddActivity.this,
                InitHyfiSearchActivity.class);
        startActivity(intent);
    }

    final void goToSelectBind() {
        startActivity(new Intent(this, SelectBindActivity.class));
    }

    final void goToLogin() {
        Intent intent = new Intent(InitHyfiAddActivity.this,
                InitAppActivity.class);
        intent.putExtra("extra_login_type", 4);
        // CLEAR_TOP closes any activities above an existing InitAppActivity in the task instead of
        // stacking a new one on top, and login type 4 travels with the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    final void startRemoveTask() {
        ProcessDialog loadingDialog = ViewUtils.showLoadingDialog(activity, null);
        SingleInstanceDialog controller = ViewUtils.createTwoButtonDialog(activity);
        InitHyfiRemoveTask task = new InitHyfiRemoveTask(this, loadingDialog);
        controller.setConfirmAction(task);
        CachedThreadPool.getExecutor().execute(task);
    }

    final void updateSavedNetworks() {
        GuidanceEntity entity = MainApplication.guidanceEntity;
        // The saved networks take one of two layouts. With BS enabled, the old per-band networks
        // are dropped and a single BS network is saved; otherwise a network is rebuilt for each
        // supported band. Every entity password used must be non-null, because each one is checked
        // with length().
        if ((supportBS) && (entity.enableBS)) {
            WifiConfiguration old2Wc = AppUtil.findConfiguredNetwork(wifiManager,
                    entity.old2GSSID, false);
            if (old2Wc != null) {
                wifiManager.removeNetwork(old2Wc.networkId);
            }
            if (support5G) {
                WifiConfiguration old5Wc = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.old5GSSID, false);
                if (old5Wc != null) {
                    wifiManager.removeNetwork(old5Wc.networkId);
                }
            }
            if (support5G4) {
                WifiConfiguration old5G1Wc = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.old5G1SSID, false);
                if (old5G1Wc != null) {
                    wifiManager.removeNetwork(old5G1Wc.networkId);
                }
                WifiConfiguration old5G4Wc = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.old5G4SSID, false);
                if (old5G4Wc != null) {
                    wifiManager.removeNetwork(old5G4Wc.networkId);
                }
            }
            // Any existing entry under the new BS SSID is removed before the fresh configuration
            // is added in its place.
            WifiConfiguration oldBS2Wc = AppUtil.findConfiguredNetwork(wifiManager,
                    entity.wifiBSSSID, false);
            if (oldBS2Wc != null) {
                wifiManager.removeNetwork(oldBS2Wc.networkId);
            }
            // An empty password is passed to createWifiConfiguration as null, and a non-empty one
            // is passed as it is.
            WifiConfiguration wcBS = AppUtil.createWifiConfiguration(entity.wifiBSSSID,
                    entity.wifiBSPWD.length() != 0 ? entity.wifiBSPWD : null, true);
            WifiConfiguration configBS = AppUtil.findConfiguredNetwork(wifiManager,
                    entity.oldBSSSID, false);
            // The old BS network is disabled before it is removed, as the old 2.4G one is below;
            // the 5G entries are only removed.
            if (configBS != null) {
                wifiManager.disableNetwork(configBS.networkId);
                wifiManager.removeNetwork(configBS.networkId);
            }
            // netIdBS is the only id stored in this branch, and the per-band ids keep their
            // earlier values.
            netIdBS = wifiManager.addNetwork(wcBS);
        } else {
            // When BS is supported but turned off, the saved old BS network is removed before the
            // per-band networks are rebuilt.
            if ((supportBS) && (!entity.enableBS)) {
                WifiConfiguration oldBS2Wc = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.oldBSSSID, false);
                if (oldBS2Wc != null) {
                    wifiManager.removeNetwork(oldBS2Wc.networkId);
                }
            }

            // Each band repeats the same order. First the entry under the new SSID is removed and
            // the new configuration is built. Then the entry under the old SSID is removed, and
            // finally the new configuration is added and its id stored.
            WifiConfiguration wcorg = AppUtil.findConfiguredNetwork(wifiManager,
                    entity.wifi2GSSID, false);
            if (wcorg != null) {
                wifiManager.removeNetwork(wcorg.networkId);
            }
            String password = entity.wifi2GPWD.length() == 0 ? null
                    : entity.wifi2GPWD;
            WifiConfiguration wc = AppUtil.createWifiConfiguration(entity.wifi2GSSID, password, true);
            WifiConfiguration configuration = AppUtil.findConfiguredNetwork(
                    wifiManager, entity.old2GSSID, false);
            if (configuration != null) {
                wifiManager.disableNetwork(configuration.networkId);
                wifiManager.removeNetwork(configuration.networkId);
            }
            netId2G = wifiManager.addNetwork(wc);
            if (support5G) {
                WifiConfiguration wcorg5 = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.wifi5GSSID, false);
                if (wcorg5 != null) {
                    wifiManager.removeNetwork(wcorg5.networkId);
                }
                String password5G = entity.wifi5GPWD.length() == 0 ? null
                        : entity.wifi5GPWD;
                WifiConfiguration wc5 = AppUtil.createWifiConfiguration(entity.wifi5GSSID, password5G, true);
                WifiConfiguration configuration2 = AppUtil.findConfiguredNetwork(
                        wifiManager, entity.old5GSSID, false);
                if (configuration2 != null) {
                    wifiManager.removeNetwork(configuration2.networkId);
                }
                netId5G = wifiManager.addNetwork(wc5);
            }
            if (support5G4) {
                WifiConfiguration wcorg5_1 = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.wifi5G1SSID, false);
                if (wcorg5_1 != null) {
                    wifiManager.removeNetwork(wcorg5_1.networkId);
                }
                String password5_1 = entity.wifi5G1PWD.length() == 0 ? null
                        : entity.wifi5G1PWD;
                WifiConfiguration wc5_1 = AppUtil.createWifiConfiguration(entity.wifi5G1SSID,
                        password5_1, true);
                WifiConfiguration configuration2_1 = AppUtil.findConfiguredNetwork(
                        wifiManager, entity.old5G1SSID, false);
                if (configuration2_1 != null) {
                    wifiManager.removeNetwork(configuration2_1.networkId);
                }
                netId5G1 = wifiManager.addNetwork(wc5_1);
                WifiConfiguration wcorg5_2 = AppUtil.findConfiguredNetwork(wifiManager,
                        entity.wifi5G4SSID, false);
                if (wcorg5_2 != null) {
                    wifiManager.removeNetwork(wcorg5_2.networkId);
                }
                // The condition is written the other way round from the other bands but gives the
                // same result: an empty password becomes null.
                String password5_2 = entity.wifi5G4PWD.length() != 0 ? entity.wifi5G4PWD
                        : null;
                WifiConfiguration wc5_2 = AppUtil.createWifiConfiguration(entity.wifi5G4SSID,
                        password5_2, true);
                WifiConfiguration configuration2_2 = AppUtil.findConfiguredNetwork(
                        wifiManager, entity.old5G4SSID, false);
                if (configuration2_2 != null) {
                    wifiManager.removeNetwork(configuration2_2.networkId);
                }
                netId5G4 = wifiManager.addNetwork(wc5_2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_add_new_hyfi);

        // routerComm has to be set before the feature queries below.
        routerComm = MainApplication.getRouterComm();

        activity = this;

        nextButton = (Button) findViewById(R.id.init_hyfi_next_btn);
        nextButton.setOnClickListener(nextClickListener);
        notAddText = (TextView) findViewById(R.id.init_hyfi_not_add_tv);
        notAddText.setOnClickListener(notAddClickListener);

        // Each feature query fills one flag, and later methods read these flags, so they assume
        // onCreate has already run.
        support5G = routerComm.isFeatureSupported(19);
        support5G4 = routerComm.isFeatureSupported(20);
        supportBS = routerComm.isFeatureSupported(21);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // 5G4 is checked before 5G. Without BS, 5G4 gives mode 3, 5G alone gives 2, and neither
        // gives 1; with BS the same checks give 5, 4 or 1. Example: BS and 5G without 5G4 yield
        // mode 4.
        if (!supportBS) {
            if (support5G4) {
                mode = 3;
            } else {
                if (support5G) {
                    mode = 2;
                } else {
                    mode = 1;
                }
            }
        } else {
            if (support5G4) {
                mode = 5;
            } else {
                if (support5G) {
                    mode = 4;
                } else {
                    mode = 1;
                }
            }
        }
    }

    /**
     * Handle the key board event "KEYCODE_BACK".
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes KEYCODE_BACK, so the back key never closes this screen; other
        // keys get the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:// if click the KEYCODE_BACK, do nothing.
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
