/*
 * Setup-guide screen that asks whether to add a Hyfi device. onCreate binds the Next and Skip
 * listeners, reads feature 9 of the module spec into hasFiveG, and logs in to the router with the
 * fixed password in the code. Each remaining method either issues one FirmwareApi request whose
 * callback class receives this activity, or starts the next screen. checkReconnect either pushes
 * the guide's new SSIDs and passwords when a Wi-Fi reconnect is needed, or resets the Wi-Fi
 * status. addWifiNetworks and checkWifiConnection record the network ids, BSSID and band that
 * goToReconnect passes on. The back key is swallowed.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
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
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.api.RouterApi;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.util.AppUtil;

public class InitHyfiAddActivity extends Activity {
    private Button nextButton;
    private TextView skipText;
    WirelessEntity wirelessConfig;
    private boolean hasFiveG;
    private WifiManager wifiManager;
    private int wifi2GNetId;
    private int wifi5GNetId;
    private String bssid;
    // 1 = 2.4G band, 2 = 5G band
    private int selectedBand = 1;
    
    Handler handler = new HyfiAddHandler(this);
    
    private View.OnClickListener nextClickListener = new HyfiNextClickListener(this);
    
    private View.OnClickListener skipClickListener = new HyfiSkipClickListener(this);
    
    final void startAddHyfi() {
        FirmwareApi.startHyfiAdd(this, true, null, new HyfiAddCallback(this));
    }
    
    /**
     * Every network-specific extra follows selectedBand. bssid stays null and the net ids stay 0
     * unless checkWifiConnection and addWifiNetworks have set them.
     */
    final void goToReconnect(int offlineTimeout) {
        GuidanceEntity guidance = MainApplication.guidanceEntity;
        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("ssid", selectedBand == 1 ? guidance.wifi2GSSID : guidance.wifi5GSSID);
        intent.putExtra("passwd", selectedBand == 1 ? guidance.wifi2GPWD : guidance.wifi5GPWD);
        intent.putExtra("bssid", bssid);
        intent.putExtra("wifimanager_netid", selectedBand == 1 ? wifi2GNetId : wifi5GNetId);
        intent.putExtra("offline_time", offlineTimeout);
        startActivity(intent);
    }
    
    final void showWarningDialog() {
        final WarningDialog dlg = new WarningDialog(this);
        // The warning text depends on whether the module has 5G.
        if (hasFiveG) {
            dlg.setContentText(R.string.init_hyfi_wireless_warning_title2);
        } else {
            dlg.setContentText(R.string.init_hyfi_wireless_warning_title);
        }
        dlg.setContentGravity(3);
        dlg.getLeftButton().setText(R.string.init_hyfi_wireless_warning_cancel);
        dlg.getRightButton().setText(R.string.init_hyfi_wireless_warning_confirm);
        dlg.setButtonClickListener(new WarningDialogListener(this, dlg));
        dlg.show();
    }
    
    /**
     * wirelessConfig must already be loaded, because this only sets the 2.4G host WLAN enable flag
     * on it before saving the whole object.
     */
    final void enableWlanAndSave() {
        wirelessConfig.wlan_host_2g.enable = 1;
        FirmwareApi.setWireless(this, true, null, wirelessConfig, new WirelessSaveCallback(this));
    }
    
    /**
     * needWifiReconnect on the shared guidance entity decides between the two requests.
     */
    final void checkReconnect() {
        if (MainApplication.guidanceEntity.needWifiReconnect) {
            checkWifiConnection();
        } else {
            resetWifiStatus();
        }
    }
    
    private void checkWifiConnection() {
        GuidanceEntity ge = MainApplication.guidanceEntity;
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The band and BSSID are only updated when the active network is Wi-Fi. The new Wi-Fi
        // config request is sent in either case.
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // Android may return the SSID wrapped in double quotes, hence the quote-insensitive
            // comparison against the SSID in use before setup.
            if (CommonUtils.equalsIgnoreQuotes(ge.old2GSSID, wifiInfo.getSSID(), false, true)) {
                // on 2G
                selectedBand = 1;
            }
            // The 5G check runs second, so if both old SSIDs match, band 2 wins.
            if (hasFiveG && CommonUtils.equalsIgnoreQuotes(ge.old5GSSID, wifiInfo.getSSID(), false, true)) {
                // on 5G
                selectedBand = 2;
            }
            bssid = wifiInfo.getBSSID();
        }
        FirmwareApi.setWifiConfig(this, true, null, hasFiveG, ge.wifi2GSSID, ge.wifi2GPWD, ge.wifi5GSSID, ge.wifi5GPWD,
                new WifiConfigCallback(this));
    }
    
    private void resetWifiStatus() {
        FirmwareApi.setWifiStatus(this, true, null, 0, new WifiStatusCallback(this));
    }
    
    final void goToSearch() {
        startActivity(new Intent(this, InitHyfiSearchActivity.class));
    }
    
    final void goToBind() {
        startActivity(new Intent(this, SelectBindActivity.class));
    }
    
    final void goToWelcome() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing Welcome instance, and
        // login type 4 is passed to it.
        Intent intent = new Intent(this, WelcomeTPLINKActivity.class);
        intent.putExtra("extra_login_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    final void loadHyfiInfo() {
        FirmwareApi.getHyfiInfo(this, true, null, new HyfiInfoCallback(this));
    }
    
    private void loginWithDefaultPassword() {
        RouterApi.login(null, false, null, "111111", new DefaultLoginCallback(this));
    }
    
    /**
     * For each band, any saved configuration for the new SSID and for the old SSID is removed, and
     * a new one is added. WifiManager.addNetwork returns -1 on failure, and that value is stored
     * as the net id.
     */
    final void addWifiNetworks() {
        GuidanceEntity ge = MainApplication.guidanceEntity;
        WifiConfiguration old = AppUtil.findConfiguredNetwork(wifiManager, ge.wifi2GSSID, false);
        if (old != null) {
            wifiManager.removeNetwork(old.networkId);
        }
        // An empty password is passed as null.
        WifiConfiguration _2g = AppUtil.createWifiConfiguration(ge.wifi2GSSID, ge.wifi2GPWD.length() == 0 ? null : ge.wifi2GPWD, true);
        old = AppUtil.findConfiguredNetwork(wifiManager, ge.old2GSSID, false);
        if (old != null) {
            wifiManager.disableNetwork(old.networkId);
            wifiManager.removeNetwork(old.networkId);
        }
        wifi2GNetId = wifiManager.addNetwork(_2g);
        // The 5G networks are handled only when the module supports 5G, so wifi5GNetId otherwise
        // stays 0.
        if (hasFiveG) {
            old = AppUtil.findConfiguredNetwork(wifiManager, ge.wifi5GSSID, false);
            if (old != null) {
                wifiManager.removeNetwork(old.networkId);
            }
            String pwd = ge.wifi5GPWD.length() == 0 ? null : ge.wifi5GPWD;
            WifiConfiguration _5g = AppUtil.createWifiConfiguration(ge.wifi5GSSID, pwd, true);
            old = AppUtil.findConfiguredNetwork(wifiManager, ge.old5GSSID, false);
            if (old != null) {
                wifiManager.removeNetwork(old.networkId);
            }
            wifi5GNetId = wifiManager.addNetwork(_5g);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_add_new_hyfi);
        nextButton = (Button)findViewById(R.id.init_hyfi_next_btn);
        nextButton.setOnClickListener(nextClickListener);
        
        skipText = (TextView)findViewById(R.id.init_hyfi_not_add_tv);
        skipText.setOnClickListener(skipClickListener);

        hasFiveG = MainApplication.getModuleSpec().supportFeature(9);
        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);

        loginWithDefaultPassword();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        switch (keyCode) {
            // Back is consumed, so this step cannot be left with the back key; every other key
            // gets the default handling.
            case KeyEvent.KEYCODE_BACK:
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }


}
