/*
 * Opens the NetworkMode component and copies relay flags, plus a nested wifiInfo bundle, from the
 * launching intent into the device launch parameters. The nested bundle is filled from the lanIp
 * extra and from a WirelessSettingBean parcelable, with the bean's fields flattened to plain keys.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;
import android.text.TextUtils;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.bean.WirelessSettingBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;

public class TPRctNetworkModeSettingActivity extends RouterComponentActivity {

    @Override
    protected String getMainComponentName() {
        return "NetworkMode";
    }

    @Override
    protected Bundle getLaunchParams() {
        RouterDevice device = MainApplication.deviceManager.getCurrentDevice();
        // With no current device, the app restarts via restartInitAppType10 and the inherited
        // launchParams is returned without any relay or Wi-Fi entries.
        if (device == null) {
            AppUtil.restartInitAppType10(TPRctNetworkModeSettingActivity.this);
            return launchParams;
        }
        launchParams = buildLaunchParams(device, routerComm);
        // lanIp goes into this nested bundle, which is attached only when the wifiInfo extra is
        // present, so lanIp reaches the component only alongside that bean.
        Bundle wifiInfo = new Bundle();
        String ip = getIntent().getStringExtra("lanIp");
        // isWirelessRelay is passed only when lanIp is non-empty; otherwise the component gets no
        // such key at all.
        if (!TextUtils.isEmpty(ip)) {
            wifiInfo.putString("lanIp", ip);
            launchParams.putBoolean("isWirelessRelay", getIntent().getBooleanExtra("isWirelessRelay", false));
        }
        // isWiredRelay is always set and defaults to false.
        launchParams.putBoolean("isWiredRelay", getIntent().getBooleanExtra("isWiredRelay", false));
        // The bean's fields are copied one by one, so a field added to WirelessSettingBean reaches
        // the component only if a line is added here.
        WirelessSettingBean data = getIntent().getParcelableExtra("wifiInfo");
        if (data != null) {
            wifiInfo.putString("ssid", data.cSsid);
            wifiInfo.putString("passwd", data.cPassword);
            wifiInfo.putInt("wifimanager_netid", data.cNetID);
            wifiInfo.putString("bssid", data.cBSsid);
            wifiInfo.putInt("offline_time", data.cOfflineTime);
            wifiInfo.putBoolean("need_reconnect", data.cNeedReconnect);
            wifiInfo.putInt("reconnectType", data.cReconnectType);

            wifiInfo.putString("mGet24GSsid", data.mGet24GSsid);
            wifiInfo.putString("mGet5GSsid", data.mGet5GSsid);
            wifiInfo.putString("mGet5G2Ssid", data.mGet5G2Ssid);
            wifiInfo.putString("mGetBSSsid", data.mGetBSSsid);
            wifiInfo.putInt("currentType",data.currentType);
            wifiInfo.putBoolean("enableBS",data.enableBS);
            wifiInfo.putString("bsssid",data.bsssid);
            wifiInfo.putString("bspwd",data.bspwd);
            wifiInfo.putString("m24gssid",data.m24gssid);
            wifiInfo.putString("m24gpwd",data.m24gpwd);
            wifiInfo.putString("m5gssid",data.m5gssid);
            wifiInfo.putString("m5gpwd",data.m5gpwd);
            // Keys are written exactly as the component reads them; m5g4ssid and m5g4pwd carry the
            // bean's m5g2ssid and m5g2pwd values.
            wifiInfo.putString("m5g4ssid",data.m5g2ssid);
            wifiInfo.putString("m5g4pwd",data.m5g2pwd);

            launchParams.putBundle("wifiInfo", wifiInfo);
        }
        return launchParams;
    }
}
