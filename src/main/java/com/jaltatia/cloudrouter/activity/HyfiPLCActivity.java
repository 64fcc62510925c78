/*
 * Shows and renames a powerline adapter through the router API. Each onResume switches to the
 * loading state and calls RouterRequestApi.getPlcName with SettingsCallback. The three show
 * methods switch the loading, error and settings panels as a set, so after any of them exactly one
 * panel is visible. The right title button, wired to SaveClickListener, is visible only with the
 * settings panel. showContent fills the MAC and the URL-decoded name from plcEntity when it is
 * non-null, and savePlcName sends the edited name URL-encoded, so a name round-trips through the
 * same encoding.
 */
package com.jaltatia.cloudrouter.activity;

import android.text.InputFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.api.RouterRequestApi;
import com.jaltatia.cloudrouter.validator.PasswordInputFilter;
import com.jaltatia.cloudrouter.entity.CloudPLCEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.TPEditor;

public class HyfiPLCActivity extends BaseActivity2 {
	private LoadingView loadingView;
	private LinearLayout errorLayout;
	private LinearLayout settingLayout;

	private TextView macText;
	TPEditor nameEditor;
	CloudPLCEntity plcEntity;

	@Override
	protected void initLayout() {
		setContentLayout(R.layout.activity_hyfi_plc);
	}

	@Override
	protected void bindViews(View v) {
		loadingView = (LoadingView) findViewById(R.id.lv_cloud_wlan_settings_loading_action);
		errorLayout = (LinearLayout) findViewById(R.id.layout_cloud_wlan_settings_error);
		settingLayout = (LinearLayout) findViewById(R.id.layout_cloud_plc_setting);
		macText = (TextView) findViewById(R.id.plc_mac_tv);
		nameEditor = (TPEditor) findViewById(R.id.et_layout_plc_setting_name);
	}

	@Override
	protected void initData() {
		setTitle(R.string.hyfi_plc_settings_name);
		nameEditor.setInputChecker(false, new PasswordInputFilter());
		// The name is limited to 24 characters by CommonUtils.lengthInputFilter, on top of the
		// PasswordInputFilter check.
		nameEditor.setFilters(new InputFilter[] {
			CommonUtils.lengthInputFilter(24)
		});
	}

	@Override
	protected void bindListeners() {
		getTitleLeftButton().setVisibility(View.VISIBLE);
		getTitleLeftButton().setOnClickListener(new BackClickListener(this));
		getTitleRightButton().setText("保存");
		getTitleRightButton().setOnClickListener(new SaveClickListener(this));
		errorLayout.setOnClickListener(new ErrorRetryClickListener(this));
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading view reports loading, so the screen can't be left
		// mid-request; the null check covers a back press before bindViews has run.
		if (!(loadingView != null && loadingView.isLoading()))
			finish();
	}

	final void fetchPlcSettings() {
		RouterRequestApi.getPlcName(this, false, null, new SettingsCallback(this));
	}

	final void savePlcName() {
		// updateErrorState is handed true when the input is invalid, and only a false return lets
		// setPlcName run, so an invalid name marks the editor and sends nothing.
		if (!(nameEditor.updateErrorState(!nameEditor.isInputValid(false)))) {
			RouterRequestApi.setPlcName(this, true, null, CommonUtils.urlEncode(nameEditor.getText()
					.toString()), new SavePlcNameCallback(this));
		}
	}

	final void fetchPlcStatus() {
		CloudApi.getPlcStatus(null, false, null, new PlcStatusCallback(this));
	}

	final void fetchPlcDevices() {
		CloudApi.getPlcDevices(null, false, null, new PlcDevicesCallback(this));
	}

	final void showLoading() {
		loadingView.startLoading(this);
		settingLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		getTitleRightButton().setVisibility(View.INVISIBLE);
	}

	final void showContent() {
		if (plcEntity != null) {
			macText.setText(plcEntity.mac);
			nameEditor.setText(CommonUtils.urlDecode(plcEntity.name));
		}
		loadingView.stopLoading();
		loadingView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		settingLayout.setVisibility(View.VISIBLE);
		getTitleRightButton().setVisibility(View.VISIBLE);
	}

	final void showError() {
		loadingView.stopLoading();
		settingLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		getTitleRightButton().setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the foreground, so the settings are fetched again each time
		// and not only when the screen is first created.
		showLoading();
		fetchPlcSettings();
	}
}
