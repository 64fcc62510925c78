/*
 * Builds the list of authentication types the router supports for one Wi-Fi band and writes the
 * user's pick into the bean it was given. onSetupData reads wifitype and the Serializable "wifi"
 * extra, which is a WirelessHostBean for types 0 to 3 and a WirelessBandSteeringBean for type 4.
 * It also loads the display names of the wlan_host_2g auth property. onSetupViews turns the
 * supported type numbers into radio buttons whose tag holds the numeric value and whose label
 * comes from that name list. Choosing a button stores the value in the bean and returns it to the
 * caller immediately through onBackPressed.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;
import core.config.cloud.router.ConfigKeys;

import java.util.ArrayList;

/**
 * Lets the user choose the wireless authentication type.
 */
public class RouterHostSettingsAuthActivity extends TitleBarActivity {

    private RadioGroup authGroup;

    private WirelessHostBean hostBean;
    private WirelessBandSteeringBean steeringBean;
    /**
     * Auth value currently held by the bean; when the list is built, the radio button whose tag
     * equals this value is checked.
     */
    private int selectedAuth;
    /**
     * Its display-name list is indexed by auth value for every band, since only the wlan_host_2g
     * auth property is read.
     */
    private SlpPropertyEntity slpProperty;
    /**
     * Values 0 to 3 select a single band's config key, and 4 selects the band-steering bean; any
     * other value leaves both beans null.
     */
    private int wifiType;
    @Override
    protected void onContentViewReady(View contentView) {
       authGroup = (RadioGroup) findViewById(R.id.setting_auth_radio_group);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_settings_auth);
    }

    @Override
    protected void onSetupData() {
        Bundle bundle = getIntent().getExtras();
        wifiType = bundle.getInt("wifitype");
        switch(wifiType){
            case 0:
            case 1:
            case 2:
            case 3:
                hostBean = (WirelessHostBean)bundle.getSerializable("wifi");
                selectedAuth = hostBean.auth;
                break;
            case 4:
                steeringBean = (WirelessBandSteeringBean)bundle.getSerializable("wifi");
                selectedAuth = steeringBean.auth;
                break;
            // An unknown type is only logged, and both beans stay null.
            default:
                LogUtil.info("Wrong Type Error");
                break;
        }
        slpProperty = routerComm.getSlpProperty("wireless", "wlan_host_2g", "auth").getSlpPropertyEntity();

    }

    /**
     * Always finishes with RESULT_OK and hands back the bean that matches wifiType together with
     * the type, whether or not the auth was changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (wifiType == 4) {
            bundle.putSerializable("wifi", steeringBean);
        } else {
            bundle.putSerializable("wifi", hostBean);
        }
        bundle.putInt("wifitype", wifiType);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSetupEvents() {

        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        authGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag set in onSetupViews holds the auth value as a string, so it is parsed
                // back to an int here.
                final RadioButton radioButton = (RadioButton) findViewById(checkedId);
                selectedAuth = Integer.parseInt(radioButton.getTag().toString());
                if (wifiType == 4) {
                    steeringBean.auth =  selectedAuth;
                } else {
                    hostBean.auth = selectedAuth;
                }
                // A pick returns to the caller at once; there is no separate save step.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_auth);
        showBackButton();
        hideRightButton();
        ArrayList<String> authNameList = new ArrayList<String>();
        ArrayList<Integer> authList = new ArrayList<Integer>();
        int authTemp = 0 ;
        // Band steering offers the union of the 2.4 GHz and 5 GHz types: all 2.4 GHz entries are
        // taken, then a 5 GHz entry is added only when its display name is not already listed.
        if(wifiType == 4){
            authTemp = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName,
                    "support_wlan_auth_type_2g" , 0);
            for ( int i = 0 ; i < authTemp ; i++ ) {
                // Indexes whose read reports a nonzero error code are skipped; for the rest, the
                // value is read a second time to get the string.
                if (routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        "support_wlan_auth_type_2g", 0, i).getErrorCode() == 0) {
                    String value = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                            "support_wlan_auth_type_2g", 0, i).getStringValue();
                    // The string value is parsed as an index into the display-name list; for
                    // example, value "2" takes the third name and stores 2 in authList.
                    authNameList.add((String) slpProperty.getDisplayNameList().get(Integer.parseInt(value)));
                    authList.add(Integer.parseInt(value));
                }
            }

            authTemp = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName,
                    "support_wlan_auth_type_5g", 0);
            for ( int i = 0 ; i < authTemp ; i++ ) {
                if (routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        "support_wlan_auth_type_5g", 0, i).getErrorCode() == 0) {
                    String value = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                            "support_wlan_auth_type_5g", 0, i).getStringValue();
                    String name = (String) slpProperty.getDisplayNameList().get(Integer.parseInt(value));
                    if(!authNameList.contains(name)){
                        authNameList.add(name);
                        authList.add(Integer.parseInt(value));
                    }
                }
            }
        }else{
            String configName = "";
            // Maps the single-band type to its support-list key; wifiType 4 never reaches this
            // branch.
            switch (wifiType) {
                case 0:
                    configName = "support_wlan_auth_type_2g";
                    break;
                case 1:
                    configName = "support_wlan_auth_type_5g";
                    break;
                case 2:
                    configName = "support_wlan_auth_type_5g_1";
                    break;
                case 3:
                    configName = "support_wlan_auth_type_5g_4";
                    break;
            }
            authTemp = routerComm.getSlpNumInstanceForProperty("function", ConfigKeys.moduleSpecName,
                    configName , 0);
            for ( int i = 0 ; i < authTemp ; i++ ) {
                if (routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                        configName, 0, i).getErrorCode() == 0) {
                    String value = routerComm.getSlpStringValueAt("function", ConfigKeys.moduleSpecName,
                            configName, 0, i).getStringValue();
                    LogUtil.info("+++++++++value = " + value);
                    authNameList.add((String) slpProperty.getDisplayNameList().get(Integer.parseInt(value)));
                    authList.add(Integer.parseInt(value));
                }
            }
        }
        // When the router reports no supported types, three built-in choices with values 0, 1 and
        // 2 are offered.
        if (authNameList.isEmpty()) {
            authNameList.add(CommonUtils.getStringSafe(R.string.host_settings_auth_auto));
            authNameList.add(CommonUtils.getStringSafe(R.string.host_settings_auth_wpa_psk));
            authNameList.add(CommonUtils.getStringSafe(R.string.host_settings_auth_wpa2_psk));
            authList.add(0);
            authList.add(1);
            authList.add(2);
        }

        // Places a full divider before the first button, a padded divider after each button except
        // the last, and a full divider after the last. Two types, for example, produce divider,
        // button, padded divider, button, divider.
        for ( int i = 0 ; i < authNameList.size() ; i++ ) {
            if (i == 0) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null);
                authGroup.addView(convertView);
            }
            String displayName = authNameList.get(i);
            int auth = authList.get(i);
            RadioButton radioButton = ViewUtils.createRadioButton(RouterHostSettingsAuthActivity.this);
            radioButton.setTag(auth+"");
            radioButton.setText(displayName);
            // authNameList and authList are filled in step, so index i pairs a label with its
            // value.
            authGroup.addView(radioButton,ViewUtils.createItemLayoutParams(context));
            if(selectedAuth == auth){
                authGroup.check(radioButton.getId());
            }
            if (i != (authNameList.size() - 1)) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null);
                authGroup.addView(convertView);
            } else {
                View convertView = LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null);
                authGroup.addView(convertView);
            }
        }
    }

}
