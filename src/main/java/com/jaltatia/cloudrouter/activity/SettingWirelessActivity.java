/*
 * Loads the router's Wi-Fi name and password for one or two bands, checks edits as they are typed,
 * writes the result back, and follows the router and the phone through reconnecting. supports5g
 * decides whether the 5G fields take part. A Next click may first show a no-password warning;
 * onNextClicked then either stores the values in the shared GuidanceEntity and opens the Hyfi
 * screen, or calls applyWifiConfig, which writes to the router and polls its status. Later steps
 * run as messages through handler, whose queue onDestroy empties. The original SSIDs loaded in
 * onResume serve as the baseline for matching the phone's current network and its saved profiles.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.cloudrouter.BuildConfig;
import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.GuidanceEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.PasswordEditText;
import com.jaltatia.cloudrouter.widget.TextChanger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import com.jaltatia.cloudrouter.util.AppUtil;

public class SettingWirelessActivity extends BaseActivity {
	ClearEditText ssid24g;
	PasswordEditText passwd24g;
	ClearEditText ssid5g;
	private PasswordEditText passwd5g;
	private View hint24gLayout;
	private TextView hint24gBegin;
	private TextView hint24gEnd;
	private ImageView hint24gImage;
	private View hint5gLayout;
	private TextView hint5gBegin;
	private TextView hint5gEnd;
	private ImageView hint5gImage;
	Button nextButton;
	private String bssid;
	boolean supports5g;
	View coverView;
	String original24gSsid;
	String original5gSsid;
	private WifiManager wifiManager;
	WarningDialog noCryptDialog24g;
	WarningDialog noCryptDialog5g;
	WarningDialog noCryptDialog;
	private int netId24g;
	private int netId5g;
	/**
	 * While true, each 2.4G password edit is copied into the 5G field. onPasswordTextChanged turns
	 * it off when the two lengths differ, and both password handlers turn it back on when both
	 * fields are empty.
	 */
	private boolean syncPasswords = true;
	private static final String TAG = SettingWirelessActivity.class.getName();
	/**
	 * Set by applyWifiConfig when the phone is on Wi-Fi and its SSID matches one of the original
	 * SSIDs.
	 */
	private boolean connectedToSameNetwork = false;
	/**
	 * Chooses which band's SSID, password and network id startReconnect passes on. applyWifiConfig
	 * checks 5G second, so a 5G match overrides a 2.4G match.
	 */
	private int selectedBand = 1; // 1:2.4G, 2:5G
	private String pending24gPassword = "";
	private String pending5gPassword = "";
	/**
	 * Built by checkPasswordEmpty: 1 when the 2.4G password is empty, plus 2 when the 5G one is,
	 * giving 1, 2 or 3. showNoCryptWarning turns it into a message and resets it to 0.
	 */
	private int unsecuredBandCount = 0;
	/**
	 * Shared by lengthFilter. setMaxInputLength overwrites it, so every filtered field uses the
	 * last value set, which is 32 for both SSIDs.
	 */
	int maxInputLength = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SAVE_WIFI:
				// arg1 is the offline time in seconds handed to startReconnect. queryWifiStatus
				// sends this code empty, so arg1 is 0. The saved phone profiles are replaced right
				// after the reconnect screen is requested.
				startReconnect(msg.arg1);
				saveWifiNetworks();
				break;
			case REQUEST_OPEN_WELCOME:
				openWelcome();
				break;
			case REQUEST_QUERY_WIRELESS:
				queryWirelessStatus();
				break;
			case REQUEST_OPEN_BIND:
				openBindSelect();
				break;
			case REQUEST_APPLY_WIFI_CONFIG:
				applyWifiConfig();
				break;
			case REQUEST_QUERY_WIFI:
				queryWifiStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_setting_wireless);
		// The module's answer for feature 9 is kept as supports5g and decides whether the 5G
		// section is shown and checked.
		supports5g = MainApplication.getModuleSpec().supportFeature(9);
		coverView = findViewById(R.id.setting_wireless_cover);
		this.coverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) SettingWirelessActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					// Flag 1 is InputMethodManager.HIDE_IMPLICIT_ONLY. Tapping the cover area
					// closes a keyboard that was opened implicitly.
					inputMethodManager.hideSoftInputFromWindow(
							SettingWirelessActivity.this.getWindow()
									.getDecorView().getWindowToken(), 1);
				}
			}
		});

		ssid24g = (ClearEditText) findViewById(R.id.setting_wireless_24g_ssid);
		ssid24g.setTextChanger(new TextChanger() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty 2.4G SSID disables Next. On dual-band routers the 5G SSID must also be
				// filled before the password rules in updatePasswordState run.
				if (ssid24g.getText().length() == 0) {
					SettingWirelessActivity.this.nextButton.setEnabled(false);
				} else if (supports5g) {
					if (SettingWirelessActivity.this.ssid5g.getText().length() != 0)
						updatePasswordState(null);
					else
						SettingWirelessActivity.this.nextButton
								.setEnabled(false);
				} else {
					updatePasswordState(null);
				}
			}
		});
		passwd24g = (PasswordEditText) findViewById(R.id.setting_wireless_24g_passwd);
		EditText editText = passwd24g.getEditText();
		// The visible-password variation shows the typed characters instead of masking them.
		editText.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		passwd24g.addTextWatcher(this.watcher24g);
		hint24gLayout = findViewById(R.id.setting_wireless_2g_passwd_hint_layout);
		hint24gBegin = (TextView) findViewById(R.id.setting_wireless_2g_passwd_hint_begin);
		hint24gEnd = (TextView) findViewById(R.id.setting_wireless_2g_passwd_hint_end);
		hint24gImage = (ImageView) findViewById(R.id.setting_wireless_2g_passwd_hint_img);

		ssid5g = (ClearEditText) findViewById(R.id.setting_wireless_5g_ssid);
		passwd5g = (PasswordEditText) findViewById(R.id.setting_wireless_5g_passwd);
		EditText editText5gPwd = passwd5g.getEditText();
		editText5gPwd.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		passwd5g.addTextWatcher(this.watcher5g);
		ssid5g.setTextChanger(new TextChanger() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirrors the 2.4G SSID listener but hands off to the 5G password rules in
				// onPasswordTextChanged.
				if (ssid5g.getText().length() == 0) {
					SettingWirelessActivity.this.nextButton.setEnabled(false);
				} else if (ssid24g.getText().length() != 0)
					onPasswordTextChanged(null);
				else
					SettingWirelessActivity.this.nextButton.setEnabled(false);
			}
		});

		hint5gLayout = findViewById(R.id.setting_wireless_5g_passwd_hint_layout);
		hint5gBegin = (TextView) findViewById(R.id.setting_wireless_5g_passwd_hint_begin);
		hint5gEnd = (TextView) findViewById(R.id.setting_wireless_5g_passwd_hint_end);
		hint5gImage = (ImageView) findViewById(R.id.setting_wireless_5g_passwd_hint_img);

		// Single-band routers hide the whole 5G section and the 2.4G heading.
		if (!this.supports5g) {
			findViewById(R.id.setting_wireless_5g_section).setVisibility(
					View.GONE);
			findViewById(R.id.setting_2_4g_title_id).setVisibility(View.GONE);
		}
		setMaxInputLength(ssid24g, 32);
		setMaxInputLength(ssid5g, 32);
		this.backView.setVisibility(View.VISIBLE);
		nextButton = (Button) findViewById(R.id.setting_wireless_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a shown password is empty, checkPasswordEmpty records which one and the
				// warning takes over. Its left button continues to onNextClicked.
				if (passwd24g.getText().toString().length() == 0
						|| (supports5g && passwd5g.getText().toString()
								.length() == 0)) {
					if (checkPasswordEmpty()) {
						showNoCryptWarning();
						return;
					}
				}
				onNextClicked();
			}
		});
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Replaces all of the field's input filters with the shared lengthFilter.
	 */
	private void setMaxInputLength(ClearEditText editText, int maxLen) {
		maxInputLength = maxLen;
		editText.setFilters(new InputFilter[] { lengthFilter });
	}

	/**
	 * Uses the 2.4G values unless applyWifiConfig found the phone on the original 5G network. The
	 * network id is the one saveWifiNetworks got from addNetwork.
	 */
	private void startReconnect(int secondsToWait) {
		Intent reconnectIntent = new Intent(this,
				SettingReconnectActivity.class);
		reconnectIntent.putExtra("ssid",
				selectedBand == 1 ? ssid24g.getText().toString() : ssid5g
						.getText().toString());
		reconnectIntent.putExtra("passwd",
				selectedBand == 1 ? passwd24g.getText().toString() : passwd5g
						.getText().toString());
		reconnectIntent.putExtra("bssid", bssid);
		reconnectIntent.putExtra("wifimanager_netid",
				selectedBand == 1 ? netId24g : netId5g);
		reconnectIntent.putExtra("offline_time", secondsToWait);
		startActivity(reconnectIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so router values overwrite anything typed before the activity was
		// paused.
		loadWifiSettings();
	}

	@Override
	protected void onDestroy() {
		// Drops pending handler steps so that status polling stops with the activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Applies the 2.4G password rules; the Editable argument is not read. An empty password hides
	 * the hint and enables Next if the 5G password is empty or at least the min-length resource. A
	 * password rated LEVEL_INVALID shows the length hint and disables Next. Otherwise the strength
	 * bar shows 1 to 3, and Next is enabled if the 5G password is empty or at least 8 characters.
	 * Branches that skip setEnabled leave Next as it was.
	 */
	private void updatePasswordState(Editable e) {
		if (ssid24g.getText().length() == 0
				|| (supports5g && ssid5g.getText().length() == 0)) {
			nextButton.setEnabled(false);
			return;
		} else {
			if (passwd24g.getText().length() == 0) {
				hint24gLayout.setVisibility(View.INVISIBLE);
				int passwdLen5g = passwd5g.getText().toString().length();
				if (passwdLen5g == 0
						|| passwdLen5g >= getResources().getInteger(
								R.integer.wireless_passwd_min_len)) {
					nextButton.setEnabled(true);
				}
			} else {
				int passwordStrength = CommonUtils.passwordStrength(passwd24g
						.getText().toString(), getResources().getInteger(
						R.integer.wireless_passwd_min_len), 12);
				if (passwordStrength == CommonUtils.LEVEL_INVALID) {
					hint24gBegin.setText(R.string.setting_wireless_password_err_lenth);
					hint24gImage.setVisibility(View.VISIBLE);
					hint24gLayout.setVisibility(View.VISIBLE);
					hint24gBegin.setVisibility(View.VISIBLE);
					hint24gEnd.setVisibility(View.INVISIBLE);
					passwd24g.hideStrength();
					nextButton.setEnabled(false);
				} else {
					if (passwordStrength == CommonUtils.LEVEL_WEAK) {
						passwd24g.setPasswordStrength(1);
						hint24gLayout.setVisibility(View.INVISIBLE);
					} else if (passwordStrength == CommonUtils.LEVEL_MEDIUM) {
						passwd24g.setPasswordStrength(2);
						hint24gLayout.setVisibility(View.INVISIBLE);
					} else if (passwordStrength == CommonUtils.LEVEL_STRONG) {
						passwd24g.setPasswordStrength(3);
						hint24gLayout.setVisibility(View.INVISIBLE);
					}

					if (supports5g) {
						int passwdLen5g = passwd5g.getText().toString()
								.length();
						if (passwdLen5g == 0
								|| passwdLen5g >= 8) {
							nextButton.setEnabled(true);
						}
					} else {
						nextButton.setEnabled(true);
					}
				}
			}

			// 同步输入框密码是否一致
			if (supports5g)
				if (syncPasswords) {
					// This setText fires watcher5g and so onPasswordTextChanged. The lengths now
					// match there, so syncing stays on.
					passwd5g.setText(passwd24g.getText().toString());
				} else if (passwd24g.getText().length() == 0
						&& passwd5g.getText().length() == 0) {
					syncPasswords = true;
				}
		}
	}

	/**
	 * hasHyfi:(检测homePlug模块)
	 */
	boolean hasHyfi() {
		// The result decides the route taken in onNextClicked and after the scan in
		// queryWifiStatus.
		return MainApplication.getModuleSpec().module_list.hyfi != null;
	}

	/**
	 * checkPasswordEmpty:(检查密码为空)
	 */
	boolean checkPasswordEmpty() {
		boolean result = false;
		if (this.passwd24g.getText().toString().length() == 0) {
			result = true;
			// Assigned rather than added, so the 2.4G flag does not depend on earlier values. The
			// 5G branch adds to the 0 left by the previous showNoCryptWarning.
			unsecuredBandCount = 1;
		}

		if (supports5g)
			if (this.passwd5g.getText().toString().length() == 0) {
				result = true;
				unsecuredBandCount += 2;
			}

		return result;
	}

	/**
	 * 弹出无密码警告对话框
	 */
	void showNoCryptWarning() {
		// Built once. Each later call only changes the message and shows it again. A count above 2
		// means both bands, exactly 2 means 5G only, and anything lower means 2.4G.
		if (noCryptDialog == null) {
			noCryptDialog = new WarningDialog(this);
			if (unsecuredBandCount > 2)
				noCryptDialog
						.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
			else if (unsecuredBandCount > 1)
				noCryptDialog
						.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
			else {
				noCryptDialog
						.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
			}
			unsecuredBandCount = 0;
			noCryptDialog.setContentGravity(1);
			noCryptDialog
					.getRightButton()
					.setText(R.string.setting_wireless_passwd_no_crypt_negative);
			noCryptDialog.getRightButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					noCryptDialog.dismiss();
					noCryptDialog.hide();
				}
			});
			noCryptDialog
					.getLeftButton()
					.setText(R.string.setting_wireless_passwd_no_crypt_positive);
			noCryptDialog.getLeftButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					noCryptDialog.dismiss();
					noCryptDialog.hide();
					onNextClicked();
				}
			});
			noCryptDialog.show();
		} else {
			if (unsecuredBandCount > 2)
				noCryptDialog
						.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
			else if (unsecuredBandCount > 1)
				noCryptDialog
						.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
			else {
				noCryptDialog
						.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
			}
			unsecuredBandCount = 0;
			noCryptDialog.show();
		}
	}

	/**
	 * onNextClicked:(下一步按钮点击)
	 */
	void onNextClicked() {
		// With a Hyfi module, the values go only into the shared GuidanceEntity and nothing is
		// sent to the router here.
		if (hasHyfi()) {
			saveLocalConfig();
			openHyfiAdd();
		} else
			applyWifiConfig();
	}

	/**
	 * Copies all four fields, including the 5G ones on single-band routers.
	 */
	private void saveLocalConfig() {
		GuidanceEntity guideEntity = MainApplication.guidanceEntity;
		guideEntity.wifi2GSSID = this.ssid24g.getText().toString();
		guideEntity.wifi5GSSID = this.ssid5g.getText().toString();
		guideEntity.wifi2GPWD = this.passwd24g.getText().toString();
		guideEntity.wifi5GPWD = this.passwd5g.getText().toString();
	}

	private void applyWifiConfig() {
		// "wifi" and "connectivity" are the values of Context.WIFI_SERVICE and
		// Context.CONNECTIVITY_SERVICE.
		WifiManager localWifiManager = (WifiManager) getSystemService("wifi");
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String str = this.ssid24g.getText().toString();
		String str2 = this.ssid5g.getText().toString();
		// Type 1 is ConnectivityManager.TYPE_WIFI. The match is against the SSIDs read from the
		// router before editing, so it tells whether the phone sits on a network this save may
		// rename.
		if ((networkInfo != null) && (networkInfo.getType() == 1)) {
			WifiInfo wifiInfo = localWifiManager.getConnectionInfo();
			if (CommonUtils.equalsIgnoreQuotes(
					this.original24gSsid, wifiInfo.getSSID(), false, true)) {
				this.selectedBand = 1;
				this.connectedToSameNetwork = true;
			}
			if ((this.supports5g)
					&& (CommonUtils.equalsIgnoreQuotes(
							this.original5gSsid, wifiInfo.getSSID(), false,
							true))) {
				this.selectedBand = 2;
				this.connectedToSameNetwork = true;
			}
			// Kept for startReconnect, which passes it to the reconnect screen.
			this.bssid = wifiInfo.getBSSID();
		}
		FirmwareApi.setWireless(this, true, null, this.supports5g, str,
				passwd24g.getText().toString(), str2, passwd5g.getText().toString(),
				new FirmwareApi.ResultCallback() {
					@Override
					public void onSuccess() {
						// A successful write starts status polling through the handler instead of
						// moving on directly.
						handler.sendEmptyMessage(SettingWirelessActivity.REQUEST_QUERY_WIRELESS);
					}

					@Override
					public void onFailure(int errorCode) {
						// Only the listed error codes show a message and then poll status anyway.
						// Any other code leaves the screen as it is.
						switch (errorCode) {
						case FirmwareApi.error.busy:
						case FirmwareApi.error.wireless_invalid_ssid:
						case FirmwareApi.error.wireless_invalid_psws:
						case FirmwareApi.error.forbiden:
						case FirmwareApi.error.invalid_param:
						case FirmwareApi.error.remote_wireless_fail:
						case FirmwareApi.error.remote_wireless_timeout:
							int optionTxtID = 0;
							switch (errorCode) {
							case FirmwareApi.error.busy:
							case FirmwareApi.error.forbiden:
							case FirmwareApi.error.invalid_param:
								optionTxtID = R.string.error_disable_setting;
								break;
							case FirmwareApi.error.wireless_invalid_ssid:
								optionTxtID = R.string.setting_wireless_no_ssid;
								break;
							case FirmwareApi.error.wireless_invalid_psws:
								optionTxtID = R.string.setting_wireless_error_length;
								break;
							case FirmwareApi.error.remote_wireless_fail:
								optionTxtID = R.string.setting_wireless_remote_failed;
								break;
							case FirmwareApi.error.remote_wireless_timeout:
								optionTxtID = R.string.setting_wireless_remote_timeout;
								break;
							}
							if (optionTxtID != 0) {
								ToastUtil.showToast(optionTxtID);
							}
							SettingWirelessActivity.this.queryWirelessStatus();
						}
					}
				});
	}

	/**
	 * Single-band routers keep the 2.4G fields disabled until the reply arrives, and a failed
	 * request shows the error and enables them again. The original SSIDs stored here are the
	 * values applyWifiConfig, saveWifiNetworks and needsReconnect compare against.
	 */
	private void loadWifiSettings() {
		if (!this.supports5g) {
			this.ssid24g.setEnabled(false);
			this.passwd24g.setEnabled(false);
			FirmwareApi.getWireless(this, true, null,
					new FirmwareApi.WirelessCallback() {
						@Override
						public void onSuccess(String ssid, String passwd) {
							if (BuildConfig.DEBUG) {
								Log.d(TAG, "wireless ssid24g = " + ssid);
							}
							ssid24g.setEnabled(true);
							passwd24g.setEnabled(true);
							ssid24g.setText(ssid);
							SettingWirelessActivity.this.original24gSsid = ssid;
							SettingWirelessActivity.this.passwd24g.setText(passwd);
							nextButton.setEnabled(true);
							SettingWirelessActivity.this.hint5gLayout
									.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onFailure(int errorCode) {
							ssid24g.setEnabled(true);
							passwd24g.setEnabled(true);
							ToastUtil.showErrorToast(CommonUtils.getErrorMessage(errorCode));
						}
					});
		} else {
			// Unlike the single-band path, the fields are not disabled while waiting. Failure is
			// ignored, so the fields keep their current text.
			FirmwareApi.getDualBandWireless(this, true, null,
					new FirmwareApi.DualBandWirelessCallback() {
						@Override
						public void onSuccess(String ssid24g, String passwd24g, String ssid5g, String passwd5g) {
							if (BuildConfig.DEBUG) {
								Log.d(TAG, "wireless ssid24g = " + ssid24g);
								Log.d(TAG, "wireless ssid5g = " + ssid5g);
							}
							SettingWirelessActivity.this.ssid24g.setEnabled(true);
							SettingWirelessActivity.this.passwd24g.setEnabled(true);
							SettingWirelessActivity.this.ssid5g.setEnabled(true);
							SettingWirelessActivity.this.passwd5g.setEnabled(true);
							SettingWirelessActivity.this.ssid24g.setText(ssid24g);
							SettingWirelessActivity.this.original24gSsid = ssid24g;
							SettingWirelessActivity.this.passwd24g.setText(passwd24g);
							SettingWirelessActivity.this.ssid5g.setText(ssid5g);
							SettingWirelessActivity.this.original5gSsid = ssid5g;
							SettingWirelessActivity.this.passwd5g.setText(passwd5g);
							nextButton.setEnabled(true);
						}

						@Override
						public void onFailure(int errorCode) {
						}

					});
		}
	}

	/**
	 * Replaces the phone's saved profiles for the router. Any profile under the new SSID or the
	 * original SSID is removed, and a new one is added, with a null password when the field is
	 * empty. The id addNetwork returns, or -1 on failure, is kept for startReconnect. The 5G band
	 * repeats this when supported.
	 */
	void saveWifiNetworks() {
		WifiConfiguration configuration = AppUtil.findConfiguredNetwork(wifiManager,
				this.ssid24g.getText().toString(), false);
		if (configuration != null)
			wifiManager.removeNetwork(configuration.networkId);
		WifiConfiguration localWifiConfiguration2 = AppUtil.createWifiConfiguration(
				this.ssid24g.getText().toString(), this.passwd24g
						.getText().toString().length() == 0 ? null
						: this.passwd24g.getText().toString(), true);
		WifiConfiguration localWifiConfiguration3 = AppUtil.findConfiguredNetwork(this.wifiManager,
				this.original24gSsid, false);
		// Looked up after the new configuration is built but before it is added, so this step
		// cannot remove the profile added just below.
		if (localWifiConfiguration3 != null) {
			this.wifiManager.disableNetwork(localWifiConfiguration3.networkId);
			this.wifiManager.removeNetwork(localWifiConfiguration3.networkId);
		}
		this.netId24g = this.wifiManager.addNetwork(localWifiConfiguration2);
		if (this.supports5g) {
			WifiConfiguration localWifiConfiguration4 = AppUtil.findConfiguredNetwork(
					this.wifiManager, this.ssid5g.getText().toString(), false);
			if (localWifiConfiguration4 != null)
				this.wifiManager.removeNetwork(localWifiConfiguration4.networkId);
			WifiConfiguration wifiConfiguration5 = AppUtil.createWifiConfiguration(ssid5g.getText().toString(),
					this.passwd5g.getText().toString().length() == 0 ? null
							: this.passwd5g.getText().toString(), true);
			WifiConfiguration wifiConfiguration6 = AppUtil.findConfiguredNetwork(this.wifiManager,
					this.original5gSsid, false);
			if (wifiConfiguration6 != null)
				this.wifiManager.removeNetwork(wifiConfiguration6.networkId);
			this.netId5g = this.wifiManager.addNetwork(wifiConfiguration5);
		}
	}

	void openHyfiAdd() {
		Intent mIntent = new Intent(this, InitHyfiAddActivity.class);
		startActivity(mIntent);
	}

	void openBindSelect() {
		Intent mIntent = new Intent(this, SelectBindActivity.class);
		startActivity(mIntent);
	}

	void openWelcome() {
		Intent mIntent = new Intent(this, WelcomeTPLINKActivity.class);
		mIntent.putExtra("extra_login_type", 4);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a running welcome screen and closes the activities above
		// it in the task.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	/**
	 * Connected opens the welcome screen. Connecting polls again every 2 s unless the activity is
	 * finishing. The three listed error statuses show a message and finish, any other status
	 * finishes silently, and a failed request finishes as well.
	 */
	void queryWirelessStatus() {
		FirmwareApi.getWirelessStatus(this, true, null, 0,
				new FirmwareApi.StatusCallback() {
					@Override
					public void onSuccess(int errorCode, int statusId) {
						switch (statusId) {
						case FirmwareApi.wireless.status_connected:
							handler.sendEmptyMessage(SettingWirelessActivity.REQUEST_OPEN_WELCOME);
							return;
						case FirmwareApi.wireless.status_connecting:
							if (!SettingWirelessActivity.this.isFinishing())
								handler.sendEmptyMessageDelayed(SettingWirelessActivity.REQUEST_QUERY_WIRELESS,
										2000);
							return;
						case FirmwareApi.wireless.status_invalid_ssid:
							ToastUtil.showToast(R.string.setting_wireless_no_ssid);
							break;
						case FirmwareApi.wireless.status_invalid_switch:
							ToastUtil.showToast(R.string.setting_wireless_no_control);
							break;
						case FirmwareApi.wireless.status_invalid_psws:
							ToastUtil.showToast(R.string.setting_wireless_error_length);
							break;
						}
						SettingWirelessActivity.this.finish();
					}

					@Override
					public void onFailure(int errorCode) {
						SettingWirelessActivity.this.finish();
					}

				});
	}

	void queryWifiStatus() {
		FirmwareApi.getWirelessScanResult(this, true, null,
				new FirmwareApi.ScanResultCallback() {
					@Override
					public void onSuccess(String s24g, int status24g,
							String s5g, int status5g) {
						// Goes on only when both band scans are idle or completed. Otherwise it
						// queues another query at once, with no delay, until they are.
						if (((status24g == FirmwareApi.wifi.scan_status_idle) || (status24g == FirmwareApi.wifi.scan_status_completed))
								&& ((status5g == FirmwareApi.wifi.scan_status_idle) || (status5g == FirmwareApi.wifi.scan_status_completed))) {
							// Used as a set: the comma-separated SSIDs of both bands are merged
							// without duplicates. Example: "A,B" and "B,C" give keys A, B and C.
							HashMap<String, String> scanList = new HashMap<String, String>();
							if ((s24g != null) && (s24g.length() > 0)) {
								String[] arrayString = s24g.split(",");
								int len = arrayString.length;
								for (int i = 0; i < len; ++i) {
									if (!scanList.containsKey(arrayString[i])) {
										scanList.put(arrayString[i], arrayString[i]);
									}
								}
							}
							if ((s5g != null) && (s5g.length() > 0)) {
								String[] arrayString = s5g.split(",");
								int len = arrayString.length;
								for (int i = 0; i < len; ++i) {
									if (!scanList.containsKey(arrayString[i])) {
										scanList.put(arrayString[i], arrayString[i]);
									}
								}
							}
							if (BuildConfig.DEBUG) {
								if ((s24g != null) && (s24g.length() > 0)) {
									Log.d(TAG, "wireless scan status 24g =  "
											+ s24g);
								}
								if ((s5g != null) && (s5g.length() > 0)) {
									Log.d(TAG, "wireless scan status 5g =  " + s5g);
								}
							}
							Set<String> keys = scanList.keySet();
							Iterator<String> it = keys.iterator();
							while (it.hasNext()) {
								// compareTo equal to 0 is an exact, case-sensitive match against
								// the new 2.4G SSID.
								if (((String) it.next()).compareTo(ssid24g
										.getText().toString()) == 0) {
									// Finding the new SSID in the scan saves the phone profiles
									// and starts reconnecting. It then opens bind selection, or
									// the welcome screen after 300 ms.
									handler.sendEmptyMessage(SettingWirelessActivity.REQUEST_SAVE_WIFI);
									if (hasHyfi())
										handler.sendEmptyMessage(SettingWirelessActivity.REQUEST_OPEN_BIND);
									else {
										handler.sendEmptyMessageDelayed(
												SettingWirelessActivity.REQUEST_OPEN_WELCOME,
												300L);
									}
									return;
								}
							}
							// The new SSID was not seen, so the reconnect screen opens with an
							// offline time of 1 second.
							SettingWirelessActivity.this.startReconnect(1);
							if (hasHyfi())
								handler.sendEmptyMessage(SettingWirelessActivity.REQUEST_OPEN_BIND);
							else
								finish();
						} else {
							handler.sendEmptyMessage(SettingWirelessActivity.REQUEST_QUERY_WIFI);
						}
					}

					@Override
					public void onFailure(int errorCode) {
					}
				});
	}

	/**
	 * Any non-empty password means a reconnect. With no passwords, a reconnect is needed only if
	 * an SSID differs from the original, and the 5G one counts only on dual-band routers. The
	 * answer is also stored in guidanceEntity.needWifiReconnect.
	 */
	boolean needsReconnect() {
		if (this.passwd24g.getText().toString().length() != 0
				|| (this.supports5g && (this.passwd5g.getText()
						.toString().length() != 0))) {
			MainApplication.guidanceEntity.needWifiReconnect = true;
			return true;
		}
		if ((this.ssid24g.getText().toString()
				.compareTo(this.original24gSsid) == 0)
				&& ((!this.supports5g) || (this.ssid5g.getText()
						.toString().compareTo(this.original5gSsid) == 0))) {
			MainApplication.guidanceEntity.needWifiReconnect = false;
			return false;
		}
		MainApplication.guidanceEntity.needWifiReconnect = true;
		return true;
	}

	/**
	 * 5G counterpart of updatePasswordState. Both SSIDs must be filled, and the 2.4G password must
	 * be empty or at least the min-length resource before Next is enabled. It never copies text.
	 * Example: with syncing on and passwords of 8 and 9 characters, syncing turns off, and 2.4G
	 * edits are no longer copied until both fields are emptied.
	 */
	public void onPasswordTextChanged(Editable e) {
		if (this.ssid24g.getText().length() == 0
				|| this.ssid5g.getText().length() == 0) {
			this.nextButton.setEnabled(false);
			return;
		} else {
			if (this.passwd5g.getText().length() == 0) {
				this.hint5gLayout.setVisibility(View.INVISIBLE);
				int passwdLen24g = this.passwd24g.getText().toString()
						.length();
				if (passwdLen24g == 0
						|| passwdLen24g >= getResources().getInteger(
								R.integer.wireless_passwd_min_len))
					this.nextButton.setEnabled(true);
			} else {
				int passwordStrength = CommonUtils.passwordStrength(this.passwd5g.getText()
						.toString(), getResources().getInteger(
						R.integer.wireless_passwd_min_len), 12);
				if (passwordStrength == CommonUtils.LEVEL_INVALID) {
					this.hint5gBegin
							.setText(R.string.setting_wireless_password_err_lenth);
					this.hint5gImage.setVisibility(View.VISIBLE);
					this.hint5gLayout.setVisibility(View.VISIBLE);
					this.hint5gBegin.setVisibility(View.VISIBLE);
					this.hint5gEnd.setVisibility(View.INVISIBLE);
					this.passwd5g.hideStrength();
					this.nextButton.setEnabled(false);
				} else {

					if (passwordStrength == CommonUtils.LEVEL_WEAK) {
						passwd5g.setPasswordStrength(1);
						hint5gLayout.setVisibility(View.INVISIBLE);
					} else if (passwordStrength == CommonUtils.LEVEL_MEDIUM) {
						passwd5g.setPasswordStrength(2);
						hint5gLayout.setVisibility(View.INVISIBLE);
					} else if (passwordStrength == CommonUtils.LEVEL_STRONG) {
						passwd5g.setPasswordStrength(3);
						hint5gLayout.setVisibility(View.INVISIBLE);
					}
					int passwdLen24g = this.passwd24g.getText().toString()
							.length();
					if (passwdLen24g == 0
							|| passwdLen24g >= getResources().getInteger(
									R.integer.wireless_passwd_min_len))
						this.nextButton.setEnabled(true);
				}
			}

			if (this.syncPasswords) {
				if (this.passwd24g.getText().length() != this.passwd5g
						.getText().length())
					this.syncPasswords = false;
			} else if ((this.passwd5g.getText().length() == 0)
					&& (this.passwd24g.getText().length() == 0))
				this.syncPasswords = true;
		}
	}

	/**
	 * Weighs the text that stays in the field outside the replaced range plus the characters being
	 * inserted, counting each ASCII char as 1 and any other char as 2. Inserted characters are kept
	 * up to the first one that would take the total past maxInputLength; the rest are dropped.
	 */
	InputFilter lengthFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int dindex = 0;
			int count = 0;

			while (dindex < dest.length()) {
				char c = dest.charAt(dindex++);
				// dindex was already incremented, so this skips the destination character at
				// dindex - 1 whenever it lies in the replaced range [dstart, dend).
				if (dindex > dstart && dindex <= dend)
					continue;
				if (c < 128)
					count = count + 1;
				else
					count = count + 2;
			}
			for (int sindex = start; sindex < end; sindex++) {
				char c = source.charAt(sindex);
				if (c < 128)
					count = count + 1;
				else
					count = count + 2;
				// Example: with a limit of 32 and 30 ASCII characters kept, inserting "a" and then
				// a non-ASCII character gives 31, then 33, so only "a" is returned.
				if (count > maxInputLength)
					return source.subSequence(start, sindex);
			}

			// Returning source unchanged accepts the whole insertion.
			return source;
		}
	};
	private TextWatcher watcher24g = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each 2.4G password edit, including edits made by setText during loading.
			updatePasswordState(s);
		}

	};
	private TextWatcher watcher5g = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both SSIDs must be filled before the 5G password rules run. Otherwise Next is
			// disabled.
			if (SettingWirelessActivity.this.ssid24g.getText().length() == 0
					|| SettingWirelessActivity.this.ssid5g.getText().length() == 0) {
				SettingWirelessActivity.this.nextButton.setEnabled(false);
			} else {
				SettingWirelessActivity.this.onPasswordTextChanged(s);
			}

		}
	};
	/**
	 * Message codes handled by handler. Their values only need to be distinct from one another.
	 */
	private static final int REQUEST_SAVE_WIFI = 2;
	private static final int REQUEST_APPLY_WIFI_CONFIG = 7;
	private static final int REQUEST_OPEN_WELCOME = 4;
	private static final int REQUEST_QUERY_WIRELESS = 5;
	private static final int REQUEST_OPEN_BIND = 6;
	private static final int REQUEST_QUERY_WIFI = 12;

}
