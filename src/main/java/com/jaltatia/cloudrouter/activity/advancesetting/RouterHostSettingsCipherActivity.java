/*
 * Lets the user set the cipher of one wireless network and hands the edited settings object back
 * to the caller; the AES button stores 1 and the TKIP button stores 2. onSetupViews reads
 * "wifitype" to tell whether the "wifi" extra is a WirelessHostBean (types 0 to 3) or a
 * WirelessBandSteeringBean (type 4). It then copies that bean's cipher and checks the matching
 * button. A checked change writes the value into the same bean and goes through onBackPressed, so
 * one tap both saves and closes. For type 0 with mode 3, TKIP is greyed out and a TKIP pick is
 * turned back to AES.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ToastUtil;

public class RouterHostSettingsCipherActivity extends TitleBarActivity {

    private RadioGroup cipherRadioGroup;

    /**
     * At most one of these two beans is set, chosen by wifiType in onSetupViews; the other stays
     * null.
     */
    private WirelessHostBean wifiHostBean;
    private WirelessBandSteeringBean bandSteeringBean;
    private int wifiType;
    /**
     * Holds 1 or 2 once the listener writes it; any other value read from the bean leaves both
     * buttons unchecked.
     */
    private int cipherMode;

    @Override
    protected void onContentViewReady(View view) {
        cipherRadioGroup = (RadioGroup) findViewById(R.id.setting_cipher_radio_group);
    }

    @Override
    protected void onSetupContent() {
        inflateContent(R.layout.activity_host_settings_cipher);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Both bean types go under the same "wifi" key, so the receiver needs "wifitype" to know
        // which class to cast to.
        if (wifiType == 4)
            bundle.putSerializable("wifi", bandSteeringBean);
        else
            bundle.putSerializable("wifi", wifiHostBean);
        bundle.putInt("wifitype", wifiType);
        intent.putExtras(bundle);
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1, intent);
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

        cipherRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.setting_cipher_aes_radio_btn) {
                    cipherMode = 1;
                } else if (checkedId == R.id.setting_cipher_tkip_radio_btn) {
                    if (wifiType == 0) {
                        if (wifiHostBean.mode == 3) { // 11n
                            // check re-enters this listener with the AES id, which stores 1 and
                            // closes the screen; the return stops this outer call from then
                            // storing 2 and closing a second time.
                            cipherRadioGroup.check(R.id.setting_cipher_aes_radio_btn);
                            ToastUtil.showToast(R.string.host_settings_cipher_tkip_11n);
                            return;
                        }
                    }
                    cipherMode = 2;
                }

                // This is the same wifiType test that onBackPressed uses, so the bean written here
                // is the one sent back.
                if (wifiType == 4)
                    bandSteeringBean.cipher = cipherMode;
                else
                    wifiHostBean.cipher = cipherMode;
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSetupViews() {
        setTitle(R.string.wlan_settings_cipher);
        showBackButton();
        hideRightButton();

        Bundle extras = getIntent().getExtras();
        wifiType = extras.getInt("wifitype");
        switch (wifiType) {
        case 0:
        case 1:
        case 2:
        case 3:
            wifiHostBean = (WirelessHostBean) extras.getSerializable("wifi");
            cipherMode = wifiHostBean.cipher;
            break;
        case 4:
            bandSteeringBean = (WirelessBandSteeringBean) extras.getSerializable("wifi");
            cipherMode = bandSteeringBean.cipher;
            break;
        default:
            LogUtil.info("Wrong Type Error");
        }

        LogUtil.warn("CipherMode:" + cipherMode);

        if (cipherMode == 1)
            cipherRadioGroup.check(R.id.setting_cipher_aes_radio_btn);
        else if (cipherMode == 2)
            cipherRadioGroup.check(R.id.setting_cipher_tkip_radio_btn);

        // Only type 0 with mode 3 disables TKIP here; the listener repeats the same rule in case
        // the TKIP button gets checked anyway.
        if (wifiType == 0) {
            if (wifiHostBean.mode == 3) { // 11n
                final RadioButton tkipRadioBtn = (RadioButton) findViewById(R.id.setting_cipher_tkip_radio_btn);
                tkipRadioBtn.setEnabled(false);
                tkipRadioBtn.setTextColor(ContextCompat.getColor(this, R.color.black_30));
            }
        }
    }
}
