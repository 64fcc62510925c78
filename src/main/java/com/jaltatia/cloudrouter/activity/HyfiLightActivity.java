/*
 * Reads and sets the LED switch on the router. Every onResume shows the loading view and requests
 * the LED status; showSettings or showError then replaces the loading view. The save button is
 * visible only in the settings state. Saving sends "1" when the switch is on and "0" when it is
 * off, and back is ignored while loading.
 */
package com.jaltatia.cloudrouter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SlipButton;

public class HyfiLightActivity extends BaseActivity2 {
    private LinearLayout settingsLayout;
    private LinearLayout errorLayout;
    private LoadingView loadingView;
    private SlipButton lightSwitch;
    /**
     * LED status text, compared with "1" ignoring case. It is not assigned in this class, and
     * while it is null showSettings leaves the switch where it is.
     */
    String turnOnState;

    @Override
    protected void inflateLayout() {
        setContentLayout(R.layout.activity_hyfi_light);
    }

    @Override
    protected void findViews(View parent) {
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);
        errorLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
        settingsLayout = (LinearLayout) findViewById(R.id.layout_cloud_plc_setting);
        lightSwitch = (SlipButton) findViewById(R.id.slid_btn_plc_light);
    }

    @Override
    protected void initData() {
        setTitle(R.string.hyfi_light_settings_name);
    }

    @Override
    protected void bindListeners() {
        getLeftButton().setVisibility(View.VISIBLE);
        getLeftButton().setOnClickListener(new HyfiBackListener2(this));
        getRightButton().setText("保存");

        getRightButton().setOnClickListener(new HyfiSaveListener(this));
        errorLayout.setOnClickListener(new HyfiRetryListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is running; a null loadingView still lets the
        // activity finish.
        if (loadingView == null || !loadingView.isLoading()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is loaded again on every resume, so the switch reflects the router each time
        // the screen returns to the foreground.
        showLoading();
        fetchLightStatus();
    }

    final void fetchLightStatus() {
        RouterRequestApi.getLedStatus(this, false, null, new HyfiLoadCallback(
                this));
    }

    final void saveLightStatus() {
        RouterRequestApi.setLedStatus(this, true,
                null,
                lightSwitch.getTurnOn() ? "1" : "0",
                new HyfiSaveCallback(this));
    }

    final void showLoading() {
        loadingView.startLoading(this);
        settingsLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // Save stays hidden while loading, so no value can be sent before the current status has
        // arrived.
        getRightButton().setVisibility(View.INVISIBLE);
    }

    final void showSettings() {
        if (turnOnState != null) {
            lightSwitch
                    .setTurnOn(turnOnState.equalsIgnoreCase("1"));
        }
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        settingsLayout.setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.VISIBLE);
    }

    final void showError() {
        loadingView.stopLoading();
        settingsLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        getRightButton().setVisibility(View.INVISIBLE);
    }
}
