package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;

public class RouterHostSettingsActivity extends TitleBarActivity {
    private TPCommonEditTextCombine password5g4;
    private TPCommonEditTextCombine bandSteeringDefaultCombine;
    private WirelessBean currentWireless;
    /**
     * The baseline that the change checks compare currentWireless against.
     */
    private WirelessBean backupWirelessConfig;

    /**
     * True if any of the nine listed settings of wlan_host_5g_4 differs from the backup. Fields
     * not listed do not count as a change. Evaluation stops at the first difference. Both beans
     * and their wlan_host_5g_4 must be non-null, or this throws NullPointerException.
     */
    private boolean isHost5g4Changed(){
        return currentWireless.wlan_host_5g_4.ssidbrd != backupWirelessConfig.wlan_host_5g_4.ssidbrd
                || currentWireless.wlan_host_5g_4.channel != backupWirelessConfig.wlan_host_5g_4.channel
                || currentWireless.wlan_host_5g_4.mode != backupWirelessConfig.wlan_host_5g_4.mode
                || currentWireless.wlan_host_5g_4.bandwidth != backupWirelessConfig.wlan_host_5g_4.bandwidth
                || currentWireless.wlan_host_5g_4.vhtmubfer != backupWirelessConfig.wlan_host_5g_4.vhtmubfer
                || currentWireless.wlan_host_5g_4.twt != backupWirelessConfig.wlan_host_5g_4.twt
                || currentWireless.wlan_host_5g_4.ofdma != backupWirelessConfig.wlan_host_5g_4.ofdma
                || currentWireless.wlan_host_5g_4.auth != backupWirelessConfig.wlan_host_5g_4.auth
                || currentWireless.wlan_host_5g_4.cipher != backupWirelessConfig.wlan_host_5g_4.cipher
                ;
    }
    /**
     * Same nine-field check as isHost5g4Changed, applied to wlan_host_5g. A change in either band
     * leaves the other band's result unaffected.
     */
    private boolean isHost5gChanged2(){
        return currentWireless.wlan_host_5g.ssidbrd != backupWirelessConfig.wlan_host_5g.ssidbrd
                || currentWireless.wlan_host_5g.channel != backupWirelessConfig.wlan_host_5g.channel
                || currentWireless.wlan_host_5g.mode != backupWirelessConfig.wlan_host_5g.mode
                || currentWireless.wlan_host_5g.bandwidth != backupWirelessConfig.wlan_host_5g.bandwidth
                || currentWireless.wlan_host_5g.vhtmubfer != backupWirelessConfig.wlan_host_5g.vhtmubfer
                || currentWireless.wlan_host_5g.twt != backupWirelessConfig.wlan_host_5g.twt
                || currentWireless.wlan_host_5g.ofdma != backupWirelessConfig.wlan_host_5g.ofdma
                || currentWireless.wlan_host_5g.auth != backupWirelessConfig.wlan_host_5g.auth
                || currentWireless.wlan_host_5g.cipher != backupWirelessConfig.wlan_host_5g.cipher

                ;
    }

}
