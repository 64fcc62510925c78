/*
 * The screen fills up to three rows of Wi-Fi SSID and password, choosing the layout from four
 * flags read once in onCreate. The choices are the BS row only, 2.4G plus one 5G row, 2.4G plus
 * the 5G1 and 5G4 rows, or 2.4G alone. The return text and the back key both go to a login screen,
 * chosen by MainApplication.isCloudLogin and started with FLAG_ACTIVITY_CLEAR_TOP. The other text
 * opens the system Wi-Fi settings. The activity is its own click listener and tells the two texts
 * apart by reference.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

/**
 * Lists Wi-Fi names and passwords from MainApplication.guidanceEntity, then offers a return to login
 * or the system Wi-Fi settings.
 */
public class ReconnectFailedActivity extends Activity implements View.OnClickListener {

    private LinearLayout topSection;
    private LinearLayout middleSection;
    private LinearLayout bottomSection;
    private TextView settingOr1;
    private TextView settingOr2;

    private TextView topSsid;
    private TextView topPasswd;
    private TextView middleSsid;
    private TextView middlePasswd;
    private TextView bottomSsid;
    private TextView bottomPasswd;

    private TextView returnHomeText;
    private TextView gotoWifiText;

    /**
     * Filled by loadFeatureFlags from feature ids 19, 20 and 21 and from guidanceEntity.enableBS;
     * all are false until then.
     */
    private boolean has5G;
    private boolean has5G1;
    private boolean hasBS;
    private boolean enableBS;

    /**
     * Must run before initViews, which branches on these flags. They are read once, in onCreate,
     * so later changes to guidanceEntity are not picked up.
     */
    public void loadFeatureFlags() {
        has5G = MainApplication.getRouterComm().isFeatureSupported(19);
        has5G1 = MainApplication.getRouterComm().isFeatureSupported(20);
        hasBS = MainApplication.getRouterComm().isFeatureSupported(21);
        enableBS = MainApplication.guidanceEntity.enableBS;
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden rows and separators give up their space; a null
     * entry would throw.
     */
    public void hideViews(View... viewList) {
        for (int i = 0; i < viewList.length; i++) {
            View view = viewList[i];
            view.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        topSection = (LinearLayout) findViewById(R.id.reconnect_failed_top_section);
        middleSection = (LinearLayout) findViewById(R.id.reconnect_failed_middle_section);
        bottomSection = (LinearLayout) findViewById(R.id.reconnect_failed_bottom_section);
        settingOr1 = (TextView) findViewById(R.id.setting_or1);
        settingOr2 = (TextView) findViewById(R.id.setting_or2);

        topSsid = (TextView) findViewById(R.id.setting_reconnect_top_ssid_tv);
        topPasswd = (TextView) findViewById(R.id.setting_reconnect_top_passwd_tv);
        middleSsid = (TextView) findViewById(R.id.setting_reconnect_middle_ssid_tv);
        middlePasswd = (TextView) findViewById(R.id.setting_reconnect_middle_passwd_tv);
        bottomSsid = (TextView) findViewById(R.id.setting_reconnect_bottom_ssid_tv);
        bottomPasswd = (TextView) findViewById(R.id.setting_reconnect_bottom_passwd_tv);

        returnHomeText = (TextView) findViewById(R.id.setting_reconnect_return_home_tv);
        returnHomeText.setOnClickListener(ReconnectFailedActivity.this);
        gotoWifiText = (TextView) findViewById(R.id.setting_reconnect_goto_wifi_tv);
        gotoWifiText.setOnClickListener(ReconnectFailedActivity.this);

        // The BS branch wins whenever both BS flags are true, and the 5G flags are then ignored.
        // For example, hasBS=true, enableBS=false and has5G=true falls through to 2.4G in the top
        // row, 5G in the middle row and the bottom row hidden.
        if (hasBS && enableBS) {
            topSsid.setText(MainApplication.guidanceEntity.wifiBSSSID);
            topPasswd.setText(MainApplication.guidanceEntity.wifiBSPWD);
            hideViews(settingOr1, middleSection, settingOr2, bottomSection);
        } else {
            topSsid.setText(MainApplication.guidanceEntity.wifi2GSSID);
            topPasswd.setText(MainApplication.guidanceEntity.wifi2GPWD);
            // has5G is tested before has5G1, so when both are true only the single 5G row is
            // shown.
            if (has5G) {
                middleSsid.setText(MainApplication.guidanceEntity.wifi5GSSID);
                middlePasswd.setText(MainApplication.guidanceEntity.wifi5GPWD);
                hideViews(settingOr2, bottomSection);
            } else if (has5G1) {
                middleSsid.setText(MainApplication.guidanceEntity.wifi5G1SSID);
                middlePasswd.setText(MainApplication.guidanceEntity.wifi5G1PWD);
                bottomSsid.setText(MainApplication.guidanceEntity.wifi5G4SSID);
                bottomPasswd.setText(MainApplication.guidanceEntity.wifi5G4PWD);
            } else {
                // With no 5G support only the 2.4G row remains.
                hideViews(settingOr1, middleSection, settingOr2, bottomSection);
            }
        }
    }

    public void jumpToLogin() {
        Intent intent;
        // With FLAG_ACTIVITY_CLEAR_TOP, if the login activity is already in the task, the
        // activities above it, including this one, are removed instead of a new copy being
        // stacked.
        if (MainApplication.isCloudLogin()) {
            intent = new Intent(ReconnectFailedActivity.this, LoginCloudActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            intent = new Intent(ReconnectFailedActivity.this,LoginAdminActivity.class);
            // Only the local admin login receives extra_login_type, set to 1; the cloud login gets
            // no extra.
            intent.putExtra("extra_login_type", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Back never just finishes this screen; it always routes to a login screen.
     */
    @Override
    public void onBackPressed() {
        jumpToLogin();
    }

    @Override
    public void onClick(View v) {
        if (v == returnHomeText) {
            jumpToLogin();
        } else if (v == gotoWifiText) {
            openWifiSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnect_failed);
        loadFeatureFlags();
        initViews();
    }

}
