/*
 * Loads a router's host wireless settings into per-band panels, lets the user edit each band's
 * switch, SSID and password, checks the input, saves it, and rebuilds the phone's saved Wi-Fi
 * entries so it can reconnect. onResume reads three feature flags from the module spec, picks one
 * of five supportMode values and posts to handler. Loading, per-mode loading and saving each run
 * as a task on a shared cached thread pool, with a dialog whose cancel listener is that task.
 * Panel tags 0 to 4, set in initViewData, tell the per-panel helpers which band a layout holds.
 * savedConfig, loadedConfig and editedConfig are shared state that the change checks compare, and
 * reconnectType chooses which new network id and which editor text applyWirelessSettings and
 * startReconnect use.
 */
package com.jaltatia.cloudrouter.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.validator.PasswordInputValidator;
import com.jaltatia.cloudrouter.validator.SsidInputValidator;
import com.jaltatia.cloudrouter.entity.ModuleSpecEntity;
import com.jaltatia.cloudrouter.util.LogUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.ProcessDialog;
import com.jaltatia.cloudrouter.widget.LoadingView;
import com.jaltatia.cloudrouter.widget.SingleInstanceDialog;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * 无线主网络设置页面
 */
public class RouterHostSettingsActivity extends BaseActivity2 {
	/**
	 * Log tag used by onActivityResult and onResume.
	 */
	static final String TAG = RouterHostSettingsActivity.class.getName();

	/**
	 * Baseline configuration. The change checks compare editedConfig against it, the bean builders
	 * clone their band entry from it, and onActivityResult replaces its band beans with those
	 * returned by option screens. Its SSIDs name the old phone Wi-Fi entries that
	 * applyWirelessSettings removes.
	 */
	WirelessBean savedConfig;

	/**
	 * Compared field by field with savedConfig in the isWlan*RadioChanged checks. A radio option
	 * change therefore counts as a change even when the switch, SSID and password are untouched.
	 */
	WirelessBean loadedConfig;

	/**
	 * Edited configuration. Its enable flags decide which bands get a new phone network in
	 * applyWirelessSettings and which bands hasEmptyPassword inspects. Its fields are compared
	 * with savedConfig to detect changes.
	 */
	WirelessBean editedConfig;

	/**
	 * 页面加载界面
	 */
	LoadingView loadingView;

	/**
	 * 当前型号的模块规格
	 */
	ModuleSpecEntity moduleSpec;

	/**
	 * 加载出错界面
	 */
	LinearLayout errorLayout;

	/**
	 * 重试提示文字
	 */
	TextView tryAgainText;

	/**
	 * 所有控件的外层界面
	 */
	LinearLayout layoutAll;
	/**
	 * 频段引导布局
	 */
	LinearLayout layoutBs;
	/**
	 * 2.4G布局
	 */
	LinearLayout layout2g;
	/**
	 * 5G布局
	 */
	LinearLayout layout5g;

	/**
	 * 5G_1布局
	 */
	LinearLayout layout5g1;

	/**
	 * 5G_4布局
	 */
	LinearLayout layout5g4;
	/**
	 * Ssid编辑框
	 */
	TPEditor ssidEditorBs;
	/**
	 * Ssid编辑框
	 */
	TPEditor ssidEditor2g;

	/**
	 * Ssid编辑框
	 */
	TPEditor ssidEditor5g;

	/**
	 * Ssid编辑框
	 */
	TPEditor ssidEditor5g1;

	/**
	 * Ssid编辑框
	 */
	TPEditor ssidEditor5g4;

	/**
	 * 密码编辑框
	 */
	TPEditor pwdEditorBs;
	/**
	 * 密码编辑框
	 */

	TPEditor pwdEditor2g;

	/**
	 * wlan_host_2g固定标示
	 */
	private final int TYPE_2G = 0;

	/**
	 * 密码编辑框
	 */
	TPEditor pwdEditor5g;

	/**
	 * 密码编辑框
	 */
	TPEditor pwdEditor5g1;
	/**
	 * 密码编辑框
	 */
	TPEditor pwdEditor5g4;
	/**
	 * wlan_host_5g固定标示
	 */
	private final int TYPE_5G = 1;

	/**
	 * wlan_host_5g_1固定标示
	 */
	private final int TYPE_5G1 = 2;

	/**
	 * wlan_host_5g_4固定标示
	 */
	private final int TYPE_5G4 = 3;

	/**
	 * 警告对话框
	 */
	WarningDialog warningDialog;

	/**
	 * 无密码的弹窗
	 */
	WarningDialog passwordWarningDialog;

	/**
	 * 2G网络ID
	 */
	private int netId2g;

	/**
	 * 5G网络ID
	 */
	private int netId5g;
	/**
	 * 5G_1网络ID
	 */
	private int netId5g1;
	/**
	 * 5G_4网络ID
	 */
	private int netId5g4;
	/**
	 * Bs网络ID
	 */
	private int netIdBs;
	/**
	 * 当前连接的BSSID
	 */
	private String bssid;

	private boolean disconnectNeeded = false;

	/**
	 * 是否设备支持5G
	 */
	boolean supports5g = false;
	/**
	 * 是否设备支持2路5g
	 */
	boolean supports5g14 = false;
	/**
	 * 是否设备支持Bs
	 */
	boolean supportsBandSteering = false;
	/**
	 * Bs开关是否开着
	 */
	boolean bandSteeringOn = false;
	/**
	 * 设备当前支持的模式
	 */
	int supportMode = -1;
	/**
	 * 仅2G的模式
	 */
	private final int MODE_2G = 0;
	/**
	 * 不支持Bs，2G和5G的模式
	 */
	private final int MODE_5G = 1;
	/**
	 * 支持Bs，2G和5G的模式
	 */
	private final int MODE_5G_DUAL = 2;
	/**
	 * 不支持Bs，2G和两个5G的模式
	 */
	private final int MODE_5G_TRI = 3;
	/**
	 * 支持Bs，2G和两个5G的模式
	 */
	private final int MODE_BS_TRI = 4;

	/**
	 * Fetched lazily on the first applyWirelessSettings call and reused after that.
	 */
	private WifiManager wifiManager;

	/**
	 * 是否刚从onActivityResult返回
	 */
	private boolean resultReturned = false;

	/**
	 * 记录是否发生改变
	 */
	boolean optionChanged = false;
	/**
	 * 重新连接的类型
	 */
	int reconnectType = 1;
	/**
	 * 重新连接的类型：2G
	 */
	private final int RECONNECT_TYPE_2G = 1;

	/**
	 * 重新连接的类型：连接的是5G
	 */
	private final int RECONNECT_TYPE_5G = 2;
	/**
	 * 重新连接的类型：连接的是5G1
	 */
	private final int RECONNECT_TYPE_5G_1 = 3;
	/**
	 * 重新连接的类型：连接的是5G4
	 */
	private final int RECONNECT_TYPE_5G_4 = 4;
	/**
	 * 重新连接的类型：连接的是Bs
	 */
	private final int RECONNECT_TYPE_BS = 5;

	boolean pendingSave = false;

	int pendingIndex = -1;

	/**
	 * 未加密提示代码：2G为1，5G为2，5G_1为4，5G_4为8，按位相加；频段引导为100
	 */
	private int warningCode = 0;

	/**
	 * handler用于加载布局
	 */
	Handler handler = new Handler(new HandleMessageCallback(this));

	/** The state. */
	public int state = 0;

	/**
	 * 加载无线设置
	 */
	final void loadWirelessSettings() {
		// The loading view starts before the task is dispatched, so onBackPressed ignores back
		// presses while loading is in progress.
		loadingView.startLoading(RouterHostSettingsActivity.this);
		// The dialog goes into LoadTask, and the task is also registered as its cancel listener,
		// so cancelling the dialog reaches the running task.
		SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.context);
	
		LoadTask task = new LoadTask(this, dialog);
		dialog.setOnCancelListener(task);
		// Loading runs on the shared cached thread pool rather than on the UI thread.
		com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
	}

	/**
	 * Each band shown in the current supportMode counts as changed in three cases: its radio
	 * options differ, its enable flag differs, or the band is enabled in editedConfig and its SSID
	 * or key differs. Because && binds tighter than ||, an SSID edit on a disabled band is
	 * ignored. Example: edited 2G ssid "home2", saved "home", enable 0 on both sides and no radio
	 * change gives false. An unknown mode, including the initial -1, returns false.
	 */
	private boolean hasWirelessChanged() {
		boolean result = false;
		switch (supportMode) {
		case MODE_2G:
			if (this.isWlan2gRadioChanged()
					|| this.editedConfig.wlan_host_2g.enable != this.savedConfig.wlan_host_2g.enable
					|| !this.editedConfig.wlan_host_2g.ssid.equals(this.savedConfig.wlan_host_2g.ssid)
					&& this.editedConfig.wlan_host_2g.enable == 1
					|| !this.editedConfig.wlan_host_2g.key.equals(this.savedConfig.wlan_host_2g.key)
					&& this.editedConfig.wlan_host_2g.enable == 1) {
				result = true;
			}
			break;
		case MODE_5G:
			if (this.isWlan2gRadioChanged()
					|| this.editedConfig.wlan_host_2g.enable != this.savedConfig.wlan_host_2g.enable
					|| !this.editedConfig.wlan_host_2g.ssid.equals(this.savedConfig.wlan_host_2g.ssid)
					&& this.editedConfig.wlan_host_2g.enable == 1
					|| !this.editedConfig.wlan_host_2g.key.equals(this.savedConfig.wlan_host_2g.key)
					&& this.editedConfig.wlan_host_2g.enable == 1) {
				result = true;
			}
			if (this.isWlan5gRadioChanged()
					|| this.editedConfig.wlan_host_5g.enable != this.savedConfig.wlan_host_5g.enable
					|| !this.editedConfig.wlan_host_5g.ssid.equals(this.savedConfig.wlan_host_5g.ssid)
					&& this.editedConfig.wlan_host_5g.enable == 1
					|| !this.editedConfig.wlan_host_5g.key.equals(this.savedConfig.wlan_host_5g.key)
					&& this.editedConfig.wlan_host_5g.enable == 1) {
				// `result |= true` has the same effect as setting true. Bands are OR-ed, so any
				// changed band makes the whole result true.
				result |= true;
			}
			break;
		case MODE_5G_DUAL:
			// With band steering on, only wlan_bs is compared: bs_enable, wifi_enable, and the
			// SSID and key while wifi_enable is 1. The separate band entries are not examined.
			if (this.bandSteeringOn) {
				if (this.editedConfig.wlan_bs.bs_enable != this.savedConfig.wlan_bs.bs_enable
						|| !this.editedConfig.wlan_bs.ssid.equals(this.savedConfig.wlan_bs.ssid)
						&& this.editedConfig.wlan_bs.wifi_enable == 1
						|| !this.editedConfig.wlan_bs.key.equals(this.savedConfig.wlan_bs.key)
						&& this.editedConfig.wlan_bs.wifi_enable == 1
						|| this.editedConfig.wlan_bs.wifi_enable != this.savedConfig.wlan_bs.wifi_enable) {
					result = true;
				}
			} else {
				if (this.isWlan2gRadioChanged()
						|| this.editedConfig.wlan_host_2g.enable != this.savedConfig.wlan_host_2g.enable
						|| !this.editedConfig.wlan_host_2g.ssid.equals(this.savedConfig.wlan_host_2g.ssid)
						&& this.editedConfig.wlan_host_2g.enable == 1
						|| !this.editedConfig.wlan_host_2g.key.equals(this.savedConfig.wlan_host_2g.key)
						&& this.editedConfig.wlan_host_2g.enable == 1) {
					result = true;
				}
				if (this.isWlan5gRadioChanged()
						|| this.editedConfig.wlan_host_5g.enable != this.savedConfig.wlan_host_5g.enable
						|| !this.editedConfig.wlan_host_5g.ssid.equals(this.savedConfig.wlan_host_5g.ssid)
						&& this.editedConfig.wlan_host_5g.enable == 1
						|| !this.editedConfig.wlan_host_5g.key.equals(this.savedConfig.wlan_host_5g.key)
						&& this.editedConfig.wlan_host_5g.enable == 1) {
					result |= true;
				}
				// With steering off, a change in bs_enable alone still counts, so switching
				// steering off is treated as a change even when no band field moved.
				if (this.editedConfig.wlan_bs.bs_enable != this.savedConfig.wlan_bs.bs_enable) {
					result = true;
				}
			}
			break;
		case MODE_5G_TRI:
			// Debug log of the edited and saved 2G SSIDs, separated by a colon.
			LogUtil.debugWithTag(this.getClass().getName(),
					this.editedConfig.wlan_host_2g.ssid + ":" + this.savedConfig.wlan_host_2g.ssid);
			if (this.isWlan2gRadioChanged()
					|| this.editedConfig.wlan_host_2g.enable != this.savedConfig.wlan_host_2g.enable
					|| !this.editedConfig.wlan_host_2g.ssid.equals(this.savedConfig.wlan_host_2g.ssid)
					&& this.editedConfig.wlan_host_2g.enable == 1
					|| !this.editedConfig.wlan_host_2g.key.equals(this.savedConfig.wlan_host_2g.key)
					&& this.editedConfig.wlan_host_2g.enable == 1) {
				result = true;
			}
			if (this.isWlan5g1RadioChanged()
					|| this.editedConfig.wlan_host_5g_1.enable != this.savedConfig.wlan_host_5g_1.enable
					|| !this.editedConfig.wlan_host_5g_1.ssid.equals(this.savedConfig.wlan_host_5g_1.ssid)
					&& this.editedConfig.wlan_host_5g_1.enable == 1
					|| !this.editedConfig.wlan_host_5g_1.key.equals(this.savedConfig.wlan_host_5g_1.key)
					&& this.editedConfig.wlan_host_5g_1.enable == 1) {
				result |= true;
			}
			if (this.isWlan5g4RadioChanged()
					|| this.editedConfig.wlan_host_5g_4.enable != this.savedConfig.wlan_host_5g_4.enable
					|| !this.editedConfig.wlan_host_5g_4.ssid.equals(this.savedConfig.wlan_host_5g_4.ssid)
					&& this.editedConfig.wlan_host_5g_4.enable == 1
					|| !this.editedConfig.wlan_host_5g_4.key.equals(this.savedConfig.wlan_host_5g_4.key)
					&& this.editedConfig.wlan_host_5g_4.enable == 1) {
				result |= true;
			}
			break;
		case MODE_BS_TRI:
			if (this.bandSteeringOn) {
				if (this.editedConfig.wlan_bs.bs_enable != this.savedConfig.wlan_bs.bs_enable
						|| !this.editedConfig.wlan_bs.ssid.equals(this.savedConfig.wlan_bs.ssid)
						&& this.editedConfig.wlan_bs.wifi_enable == 1
						|| !this.editedConfig.wlan_bs.key.equals(this.savedConfig.wlan_bs.key)
						&& this.editedConfig.wlan_bs.wifi_enable == 1
						|| this.editedConfig.wlan_bs.wifi_enable != this.savedConfig.wlan_bs.wifi_enable) {
					result = true;
				}
			} else {
				// In this mode the bs_enable check comes before the band checks. The order makes
				// no difference because every branch only ever sets result to true.
				if (this.editedConfig.wlan_bs.bs_enable != this.savedConfig.wlan_bs.bs_enable) {
					result = true;
				}
				if (this.isWlan2gRadioChanged()
						|| this.editedConfig.wlan_host_2g.enable != this.savedConfig.wlan_host_2g.enable
						|| !this.editedConfig.wlan_host_2g.ssid.equals(this.savedConfig.wlan_host_2g.ssid)
						&& this.editedConfig.wlan_host_2g.enable == 1
						|| !this.editedConfig.wlan_host_2g.key.equals(this.savedConfig.wlan_host_2g.key)
						&& this.editedConfig.wlan_host_2g.enable == 1) {
					result = true;
				}
				if (this.isWlan5g1RadioChanged()
						|| this.editedConfig.wlan_host_5g_1.enable != this.savedConfig.wlan_host_5g_1.enable
						|| !this.editedConfig.wlan_host_5g_1.ssid.equals(this.savedConfig.wlan_host_5g_1.ssid)
						&& this.editedConfig.wlan_host_5g_1.enable == 1
						|| !this.editedConfig.wlan_host_5g_1.key.equals(this.savedConfig.wlan_host_5g_1.key)
						&& this.editedConfig.wlan_host_5g_1.enable == 1) {
					result |= true;
				}
				if (this.isWlan5g4RadioChanged()
						|| this.editedConfig.wlan_host_5g_4.enable != this.savedConfig.wlan_host_5g_4.enable
						|| !this.editedConfig.wlan_host_5g_4.ssid.equals(this.savedConfig.wlan_host_5g_4.ssid)
						&& this.editedConfig.wlan_host_5g_4.enable == 1
						|| !this.editedConfig.wlan_host_5g_4.key.equals(this.savedConfig.wlan_host_5g_4.key)
						&& this.editedConfig.wlan_host_5g_4.enable == 1) {
					result |= true;
				}
			}
			break;
		// Any other mode leaves result false.
		default:
		}
		return result;
	}

	/**
	 * Rewrites the phone's saved Wi-Fi entries to match the edited panels and then enables one of
	 * them. Every SSID lookup passes false to findConfiguredNetwork, and every new configuration
	 * is built with true as its last argument. An empty password editor is passed as null. Ids
	 * returned by addNetwork are stored in the netId* fields, which the final enableNetwork switch
	 * and startReconnect both read.
	 */
	final void applyWirelessSettings() {
		// Lazily obtain the WifiManager system service the first time settings are applied.
		if (this.wifiManager == null) {
			this.wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		}
		// Save the connected router's BSSID
		this.bssid = this.wifiManager.getConnectionInfo().getBSSID();

		// create the configuration
		if (this.supportsBandSteering && this.bandSteeringOn) // if Band
																// Steering
																// is supported
																// and on
		{
			// delete old configurations if any
			WifiConfiguration exist = AppUtil.findConfiguredNetwork(this.wifiManager,
					this.savedConfig.wlan_host_2g.ssid, false);
			// With steering on, the separate band networks are replaced by one entry. Entries
			// named by each saved band SSID the device supports are removed first: 2G always, 5G
			// when supports5g, and 5G_1 and 5G_4 when supports5g14.
			if (exist != null) {
				// remove the old config
				this.wifiManager.removeNetwork(exist.networkId);
			}
			if (this.supports5g) {
				exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_5g.ssid, false);
				if (exist != null) { // remove the old config
					this.wifiManager.removeNetwork(exist.networkId);
				}
			}
			if (this.supports5g14) {
				exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_5g_1.ssid, false);
				if (exist != null) { // remove the old config
					this.wifiManager.removeNetwork(exist.networkId);
				}
				exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_5g_4.ssid, false);
				if (exist != null) {
					// remove the old config
					this.wifiManager.removeNetwork(exist.networkId);
				}
			}
			// An entry already carrying the new steering SSID is also removed, so addNetwork does
			// not leave two entries with the same name.
			exist = AppUtil.findConfiguredNetwork(this.wifiManager,
					((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString(),
					false);
			if (exist != null) {
				// remove the old config
				this.wifiManager.removeNetwork(exist.networkId);
			}
			// The SSID and password come straight from the steering panel's editors, not from
			// editedConfig. An empty password field is passed as null rather than as "".
			WifiConfiguration conf = AppUtil.createWifiConfiguration(
					((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString(),

					((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
							.toString().length() == 0 ? null
									: ((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
											.getText().toString(), true);
			// The saved steering entry is disabled before it is removed. When the steering SSID is
			// unchanged, the earlier removal by the new SSID may already have deleted it.
			exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_bs.ssid, false);
			if (exist != null) {
				this.wifiManager.disableNetwork(exist.networkId);
				this.wifiManager.removeNetwork(exist.networkId);
			}
			// The stored id is enabled below when reconnectType is RECONNECT_TYPE_BS.
			this.netIdBs = this.wifiManager.addNetwork(conf);
		} else {
			// Steering is supported but off, so the saved steering entry is dropped and does not
			// linger beside the per-band networks.
			if (this.supportsBandSteering && !this.bandSteeringOn) {
				// remove the old bs_config
				WifiConfiguration exist = AppUtil.findConfiguredNetwork(this.wifiManager,
						this.savedConfig.wlan_bs.ssid, false);
				if (exist != null) {
					this.wifiManager.removeNetwork(exist.networkId);
				}
			}
			// For each band, the entry named by the edited SSID is removed even when the band is
			// switched off. A new entry is added only when the edited enable flag is 1.
			WifiConfiguration exist = AppUtil.findConfiguredNetwork(this.wifiManager,
					((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString(),
					false);
			if (exist != null) {
				// remove the config
				this.wifiManager.removeNetwork(exist.networkId);
			}
			// For an enabled band, the entry under the saved SSID is also disabled and removed, so
			// a rename leaves nothing under the old name. Example: renaming "home" to "home2"
			// removes any "home2" and then "home", and adds one "home2".
			if (this.editedConfig.wlan_host_2g.enable == 1) {
				WifiConfiguration conf = AppUtil.createWifiConfiguration(
								((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
										.toString(),
								((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
										.toString().length() == 0 ? null
												: ((TextView) this.layout2g
														.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
														.toString(), true);
				exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_2g.ssid, false);
				if (exist != null) {
					this.wifiManager.disableNetwork(exist.networkId);
					this.wifiManager.removeNetwork(exist.networkId);
				}
				// If the 2G band is disabled this line is skipped, and netId2g keeps the value it
				// had before.
				this.netId2g = this.wifiManager.addNetwork(conf);
			}
			// The single 5G band is handled only when the device reports 5G support.
			if (this.supports5g) {
				exist = AppUtil.findConfiguredNetwork(this.wifiManager,
						((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString(),
						false);
				if (exist != null) {
					// remove the config
					this.wifiManager.removeNetwork(exist.networkId);
				}
				if (this.editedConfig.wlan_host_5g.enable == 1) {
					WifiConfiguration conf = AppUtil.createWifiConfiguration(
									((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
											.toString(),
									((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
											.getText().toString().length() == 0 ? null
													: ((TextView) this.layout5g
															.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
															.getText().toString(), true);
					exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_5g.ssid, false);
					if (exist != null) {
						this.wifiManager.disableNetwork(exist.networkId);
						this.wifiManager.removeNetwork(exist.networkId);
					}
					this.netId5g = this.wifiManager.addNetwork(conf);
				}
			}
			// 5G_1 and 5G_4 are both handled under the supports5g14 flag, each with the same
			// remove-then-add steps as 2G.
			if (this.supports5g14) {
				exist = AppUtil.findConfiguredNetwork(this.wifiManager,
						((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
								.toString(),
						false);
				if (exist != null) {
					// remove the old config
					this.wifiManager.removeNetwork(exist.networkId);
				}
				if (this.editedConfig.wlan_host_5g_1.enable == 1) {
					WifiConfiguration conf = AppUtil.createWifiConfiguration(
							((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
									.toString(),
							((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
									.toString().length() == 0 ? null
											: ((TextView) this.layout5g1
													.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
															.toString(), true);
					exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_5g_1.ssid,
							false);
					if (exist != null) {
						this.wifiManager.disableNetwork(exist.networkId);
						this.wifiManager.removeNetwork(exist.networkId);
					}
					this.netId5g1 = this.wifiManager.addNetwork(conf);
				}
				exist = AppUtil.findConfiguredNetwork(this.wifiManager,
						((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
								.toString(),
						false);
				if (exist != null) {
					// remove the old config
					this.wifiManager.removeNetwork(exist.networkId);
				}
				if (this.editedConfig.wlan_host_5g_4.enable == 1) {
					// The ternary here tests != 0 with its branches swapped, which gives the same
					// result as the other bands: text when non-empty, null when empty.
					WifiConfiguration conf = AppUtil.createWifiConfiguration(
									((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText()
											.toString(),
									((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
											.getText().toString().length() != 0
													? ((TextView) this.layout5g4
															.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
															.getText().toString()
													: null, true);
					exist = AppUtil.findConfiguredNetwork(this.wifiManager, this.savedConfig.wlan_host_5g_4.ssid,
							false);
					if (exist != null) {
						this.wifiManager.disableNetwork(exist.networkId);
						this.wifiManager.removeNetwork(exist.networkId);
					}
					this.netId5g4 = this.wifiManager.addNetwork(conf);
					// Debug log of the 5G_4 SSID that was just added.
					LogUtil.debugWithTag("#CloudWlanHostSettings#:", "add:" + ((TextView) this.layout5g4
							.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
				}
			}
		}
		// Enable the network chosen by reconnectType. With attemptConnect true,
		// WifiManager.enableNetwork also disables the other configured networks. An unmatched type
		// logs "error" and falls back to the 2G id.
		switch (this.reconnectType) {
		case RECONNECT_TYPE_2G:
			this.wifiManager.enableNetwork(this.netId2g, true);
			LogUtil.debugWithTag("#CloudWlanHostSettings#:", "RECONNECT_TYPE_2G");
			break;
		case RECONNECT_TYPE_5G_1:
			this.wifiManager.enableNetwork(this.netId5g1, true);
			LogUtil.debugWithTag("#CloudWlanHostSettings#:", "RECONNECT_TYPE_5G_1");
			break;
		case RECONNECT_TYPE_5G:
			this.wifiManager.enableNetwork(this.netId5g, true);
			LogUtil.debugWithTag("#CloudWlanHostSettings#:", "RECONNECT_TYPE_5G");
			break;
		case RECONNECT_TYPE_5G_4:
			this.wifiManager.enableNetwork(this.netId5g4, true);
			LogUtil.debugWithTag("#CloudWlanHostSettings#:", "RECONNECT_TYPE_5G_4");
			break;
		case RECONNECT_TYPE_BS:
			this.wifiManager.enableNetwork(this.netIdBs, true);
			LogUtil.debugWithTag("#CloudWlanHostSettings#:", "RECONNECT_TYPE_BS");
			break;
		default:
			this.wifiManager.enableNetwork(this.netId2g, true);
			LogUtil.debugWithTag("#CloudWlanHostSettings#:", "error");
			break;
		}
	}

	/**
	 * Chooses the loading task class by supportMode: MODE_5G_DUAL uses Load5g1Task and MODE_5G_TRI
	 * uses Load5g4Task. Unlike loadWirelessSettings, the dialog is not passed to the task; it only
	 * registers the task as its cancel listener. For an unrecognised mode no task is started.
	 */
	final void loadWirelessByMode() {
		this.loadingView.startLoading(RouterHostSettingsActivity.this);
		switch (this.supportMode) {
		case MODE_2G: {
			SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.context);
			Load2gTask task = new Load2gTask(this);
			dialog.setOnCancelListener(task);
			com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
		}
			break;
		case MODE_5G: {
			SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.context);
			Load5gTask task = new Load5gTask(this);
			dialog.setOnCancelListener(task);
			com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
		}
			break;
		case MODE_5G_DUAL: {
			SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.context);
			Load5g1Task task = new Load5g1Task(this);
			dialog.setOnCancelListener(task);
			com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
		}
			break;
		case MODE_5G_TRI: {
			SingleInstanceDialog pd = ViewUtils.createTwoButtonDialog(this.context);
			Load5g4Task task = new Load5g4Task(this);
			pd.setOnCancelListener(task);
			com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
		}
			break;
		case MODE_BS_TRI: {
			SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.context);
			LoadBsTask task = new LoadBsTask(this);
			dialog.setOnCancelListener(task);
			com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Compares savedConfig with loadedConfig, not editedConfig, on ssidbrd, channel, mode and
	 * bandwidth for the 2G band.
	 */
	private boolean isWlan2gRadioChanged() {
		if (this.savedConfig.wlan_host_2g.ssidbrd != this.loadedConfig.wlan_host_2g.ssidbrd
				|| this.savedConfig.wlan_host_2g.channel != this.loadedConfig.wlan_host_2g.channel
				|| this.savedConfig.wlan_host_2g.mode != this.loadedConfig.wlan_host_2g.mode
				|| this.savedConfig.wlan_host_2g.bandwidth != this.loadedConfig.wlan_host_2g.bandwidth) {
			return true;
		}
		return false;
	}

	/**
	 * Same comparison for the single 5G band, with vhtmubfer as a fifth field.
	 */
	private boolean isWlan5gRadioChanged() {
		if (this.savedConfig.wlan_host_5g.ssidbrd != this.loadedConfig.wlan_host_5g.ssidbrd
				|| this.savedConfig.wlan_host_5g.channel != this.loadedConfig.wlan_host_5g.channel
				|| this.savedConfig.wlan_host_5g.mode != this.loadedConfig.wlan_host_5g.mode
				|| this.savedConfig.wlan_host_5g.bandwidth != this.loadedConfig.wlan_host_5g.bandwidth
				|| this.savedConfig.wlan_host_5g.vhtmubfer != this.loadedConfig.wlan_host_5g.vhtmubfer) {
			return true;
		}
		return false;
	}

	/**
	 * Same five-field comparison for the 5G_1 band.
	 */
	private boolean isWlan5g1RadioChanged() {
		if (this.savedConfig.wlan_host_5g_1.ssidbrd != this.loadedConfig.wlan_host_5g_1.ssidbrd
				|| this.savedConfig.wlan_host_5g_1.channel != this.loadedConfig.wlan_host_5g_1.channel
				|| this.savedConfig.wlan_host_5g_1.mode != this.loadedConfig.wlan_host_5g_1.mode
				|| this.savedConfig.wlan_host_5g_1.bandwidth != this.loadedConfig.wlan_host_5g_1.bandwidth
				|| this.savedConfig.wlan_host_5g_1.vhtmubfer != this.loadedConfig.wlan_host_5g_1.vhtmubfer) {
			return true;
		}
		return false;
	}

	/**
	 * Same five-field comparison for the 5G_4 band.
	 */
	private boolean isWlan5g4RadioChanged() {
		if (this.savedConfig.wlan_host_5g_4.ssidbrd != this.loadedConfig.wlan_host_5g_4.ssidbrd
				|| this.savedConfig.wlan_host_5g_4.channel != this.loadedConfig.wlan_host_5g_4.channel
				|| this.savedConfig.wlan_host_5g_4.mode !=  this.loadedConfig.wlan_host_5g_4.mode
				|| this.savedConfig.wlan_host_5g_4.bandwidth != this.loadedConfig.wlan_host_5g_4.bandwidth
				|| this.savedConfig.wlan_host_5g_4.vhtmubfer != this.loadedConfig.wlan_host_5g_4.vhtmubfer) {
			return true;
		}
		return false;
	}

	/**
	 * 根据布局类型复制对应的配置，并用界面上的开关、SSID和密码更新
	 *
	 * @param layout
	 *            LinearLayout
	 * @return 对应2g或5g的的WirelessHostBean model
	 */
	private WirelessHostBean getHostBeanFromLayout(LinearLayout layout) {
		// The layout tag is parsed from its string form, so it must be one of the integers set in
		// initViewData. Tag 4, the steering panel, matches no branch and yields null. Cloning
		// keeps the editor values from altering savedConfig. Fields other than enable, ssid, key
		// and encryption keep their saved values.
		WirelessHostBean mConfig = null;
		if (Integer.parseInt(layout.getTag().toString()) == TYPE_2G) {
			mConfig = this.savedConfig.wlan_host_2g.clone();
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G) {
			mConfig = this.savedConfig.wlan_host_5g.clone();
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G1) {
			mConfig = this.savedConfig.wlan_host_5g_1.clone();
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G4) {
			mConfig = this.savedConfig.wlan_host_5g_4.clone();
		}
		if (mConfig != null) {
			SlipButton s = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
			TPEditor et_ssid = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
			TPEditor et_ssid_pwd = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
			mConfig.enable = s.getTurnOn() ? 1 : 0;
			mConfig.ssid = et_ssid.getText().toString();
			mConfig.key = et_ssid_pwd.getText().toString();
			// Encryption is 0 for an empty key and 1 otherwise. For example "" gives 0 and
			// "12345678" gives 1.
			if (mConfig.key == null) {
				mConfig.encryption = 0;
			} else if (mConfig.key.length() == 0) {
				mConfig.encryption = 0;
			} else {
				mConfig.encryption = 1;
			}
		}
		return mConfig;
	}

	/**
	 * 初始化2g,5g,5g1,5g4布局和点击事件
	 *
	 * @param layout
	 *            布局
	 */
	private void initHostLayout(LinearLayout layout, int type, int index) {
		// The settings pane starts hidden; bindHostBean later shows it when the band is enabled.
		// The switch listener receives the pane, type, index and switch so it can act on this
		// band.
		final LinearLayout options = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
		options.setVisibility(View.GONE);
		SlipButton slipBtn = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
		slipBtn.setOnChangedListener(new WifiSwitchListener(this, options, type, index, slipBtn));
		final TextImageViewItem options_new = (TextImageViewItem) layout
				.findViewById(R.id.tiv_wlan_host_info_options);
		options_new.setOnClickListener(new OptionsClickListener(this, layout));
		TextView name = (TextView) layout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
		if (Integer.parseInt(layout.getTag().toString()) == TYPE_2G) {
			name.setText(R.string.wlan_settings_2g);
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G) {
			name.setText(R.string.wlan_settings_5g);
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G1) {
			name.setText(R.string.wlan_settings_5g_1);
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G4) {
			name.setText(R.string.wlan_settings_5g_4);
		} else if (Integer.parseInt(layout.getTag().toString()) == MODE_BS_TRI) {
			name.setText(R.string.wlan_settings_switch);
		}
	}

	/**
	 * 将频段引导配置（开关、启用、SSID和密码）绑定到界面控件
	 *
	 * @param config
	 *            WirelessBandSteeringBean
	 * @param layout
	 *            布局
	 */
	private void bindBandSteeringLayout(WirelessBandSteeringBean config, LinearLayout layout) {
		((SlipButton) layout.findViewById(R.id.slid_btn_wlan_bs)).setTurnOn(config.bs_enable == 1 ? true : false);
		// The hint under the steering switch reflects bs_enable: one text when it is 1 and another
		// text otherwise.
		TextView tv = (TextView) layout.findViewById(R.id.setting_bs_tv);
		if (config.bs_enable == 1) {
			tv.setText(R.string.setting_bs_hint_title);
		} else {
			tv.setText(R.string.setting_bs_hint_title_cancel);
		}
		((SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi))
				.setTurnOn(config.wifi_enable == 1 ? true : false);
		// The SSID and password pane is visible only when wifi_enable is 1.
		LinearLayout pane = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
		if (config.wifi_enable == 1) {
			pane.setVisibility(View.VISIBLE);
		} else {
			pane.setVisibility(View.GONE);
		}
		((TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid)).setText(config.ssid);
		((TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).setText(config.key);
	}

	/**
	 * bindBandSteeringLayout类似的的绑定的方法实现
	 *
	 * @param config
	 *            WirelessHostBean
	 * @param layout
	 *            布局
	 */
	private void bindHostBean(WirelessHostBean config, LinearLayout layout) {
		((SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi))
				.setTurnOn(config.enable == 1 ? true : false);
		// As with steering, the settings pane is visible only when the band's enable flag is 1.
		LinearLayout pane = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
		if (config.enable == 1) {
			pane.setVisibility(View.VISIBLE);
		} else {
			pane.setVisibility(View.GONE);
		}
		((TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid)).setText(config.ssid);
		((TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).setText(config.key);
	}

	/**
	 * 复制频段引导配置，并用界面上的频段引导开关、启用开关、SSID和密码更新
	 *
	 * @param layout
	 *            布局
	 * @return WirelessBandSteeringBean
	 */
	private WirelessBandSteeringBean getBandSteeringFromLayout(LinearLayout layout) {
		// Clones the saved steering bean and overwrites both switches, SSID, key and encryption
		// from the panel. Encryption follows the same empty-key rule as the host bean.
		WirelessBandSteeringBean mConfig = this.savedConfig.wlan_bs.clone();
		if (mConfig != null) {
			SlipButton bs_switch = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_bs);
			SlipButton open_switch = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
			TPEditor et_ssid = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid);
			TPEditor et_ssid_pwd = (TPEditor) layout.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
			mConfig.bs_enable = bs_switch.getTurnOn() ? 1 : 0;
			mConfig.wifi_enable = open_switch.getTurnOn() ? 1 : 0;
			mConfig.ssid = et_ssid.getText().toString();
			mConfig.key = et_ssid_pwd.getText().toString();
			if (mConfig.key == null) {
				mConfig.encryption = 0;
			} else if (mConfig.key.length() == 0) {
				mConfig.encryption = 0;
			} else {
				mConfig.encryption = 1;
			}
		}
		return mConfig;
	}

	/**
	 * 开启重连Activity， 传递对应的一些数据为intent作为参数，包含SSID密码和netId
	 *
	 * @param offline_time
	 *            掉线的时间
	 */
	private void startReconnect(int offline_time) {
		// The ssid, passwd and wifimanager_netid extras come from the band chosen by
		// reconnectType. For an unmatched type those three extras are not added. The password is
		// sent as raw editor text, even when it is empty.
		Intent intent = new Intent(this, SettingReconnectActivity.class);
		switch (this.reconnectType) {
		case RECONNECT_TYPE_2G: {
			intent.putExtra("ssid",
					((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			intent.putExtra("passwd",
					((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().toString());
			intent.putExtra("wifimanager_netid", this.netId2g);
		}
			break;
		case RECONNECT_TYPE_5G_1: {
			intent.putExtra("ssid",
					((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			intent.putExtra("passwd",
					((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
							.toString());
			intent.putExtra("wifimanager_netid", this.netId5g1);
		}
			break;
		case RECONNECT_TYPE_5G: {
			intent.putExtra("ssid",
					((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			intent.putExtra("passwd",
					((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().toString());
			intent.putExtra("wifimanager_netid", this.netId5g);
		}
			break;
		case RECONNECT_TYPE_5G_4: {
			intent.putExtra("ssid",
					((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			intent.putExtra("passwd",
					((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
							.toString());
			intent.putExtra("wifimanager_netid", this.netId5g4);
		}
			break;

		case RECONNECT_TYPE_BS: {
			intent.putExtra("ssid",
					((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			intent.putExtra("passwd",
					((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText()
							.toString());
			intent.putExtra("wifimanager_netid", this.netIdBs);
		}
			break;
		}
		// The reconnect_type extra is always 2, whatever this.reconnectType holds. The offline
		// time and the BSSID captured by applyWirelessSettings are added for every band.
		intent.putExtra("reconnect_type", 2);
		intent.putExtra("offline_time", offline_time);
		intent.putExtra("bssid", this.bssid);
		this.startActivity(intent);
	}

	/**
	 * init BandSteering layout initLayout element
	 *
	 * @param layout
	 *            the layout
	 * @param type
	 *            the type
	 * @param index
	 *            the index
	 */
	private void initBandSteeringLayout(LinearLayout layout, int type, int index) {
		// init the band steering part
		final SlipButton bs_Switch = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_bs);
		// The steering switch listener receives the hint text and the steering info pane so it can
		// update them when the switch is toggled.
		final TextView bs_tv = (TextView) layout.findViewById(R.id.setting_bs_tv);
		final LinearLayout bs_info_pane = (LinearLayout) layout.findViewById(R.id.wlan_host_bs_info_layout);
		bs_Switch.setOnChangedListener(new BsSwitchListener(this, bs_tv, bs_info_pane, type));

		// init the host wifi switch part
		final LinearLayout options = (LinearLayout) layout.findViewById(R.id.layout_wlan_host_info_settings);
		// The wifi settings pane starts hidden until the bound configuration shows it.
		options.setVisibility(View.GONE);
		final SlipButton slipBtn = (SlipButton) layout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
		// The steering panel uses WifiSwitchListener2, and its options item uses
		// BsOptionsClickListener without a layout, unlike the band panels.
		slipBtn.setOnChangedListener(new WifiSwitchListener2(this, options, type, index, slipBtn));
		// init the options button part
		final TextImageViewItem options_new = (TextImageViewItem) layout
				.findViewById(R.id.tiv_wlan_host_info_options);
		options_new.setOnClickListener(new BsOptionsClickListener(this));
		// set text
		TextView name = (TextView) layout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
		// Title by tag, with the same mapping as initHostLayout; tag 4 gets the switch title.
		if (Integer.parseInt(layout.getTag().toString()) == TYPE_2G) {
			name.setText(R.string.wlan_settings_2g);
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G) {
			name.setText(R.string.wlan_settings_5g);
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G1) {
			name.setText(R.string.wlan_settings_5g_1);
		} else if (Integer.parseInt(layout.getTag().toString()) == TYPE_5G4) {
			name.setText(R.string.wlan_settings_5g_4);
		} else if (Integer.parseInt(layout.getTag().toString()) == MODE_BS_TRI) {
			name.setText(R.string.wlan_settings_switch);
		}
	}

	/**
	 * Checks if wlan has changed
	 *
	 * @param type
	 *            1为2g，2为5g，3为5g_1，4为5g_4
	 *
	 * @return true, if the wlan changed
	 */
	final boolean isWlanChanged(int type) {
		// Type numbers are 1 to 4, matching RECONNECT_TYPE_2G through RECONNECT_TYPE_5G_4 rather
		// than the 0-based TYPE_* tags. Each case uses the same per-band test as
		// hasWirelessChanged. Any other value, including RECONNECT_TYPE_BS (5), returns true.
		boolean result = false;
		switch (type) {
		case 1:
			if (this.isWlan2gRadioChanged()
					|| this.editedConfig.wlan_host_2g.enable != this.savedConfig.wlan_host_2g.enable
					|| !this.editedConfig.wlan_host_2g.ssid.equals(this.savedConfig.wlan_host_2g.ssid)
					&& this.editedConfig.wlan_host_2g.enable == 1
					|| !this.editedConfig.wlan_host_2g.key.equals(this.savedConfig.wlan_host_2g.key)
					&& this.editedConfig.wlan_host_2g.enable == 1) {
				result = true;
			}
			break;
		case 2:
			if (this.isWlan5gRadioChanged()
					|| this.editedConfig.wlan_host_5g.enable != this.savedConfig.wlan_host_5g.enable
					|| !this.editedConfig.wlan_host_5g.ssid.equals(this.savedConfig.wlan_host_5g.ssid)
					&& this.editedConfig.wlan_host_5g.enable == 1
					|| !this.editedConfig.wlan_host_5g.key.equals(this.savedConfig.wlan_host_5g.key)
					&& this.editedConfig.wlan_host_5g.enable == 1) {
				result = true;
			}
			break;
		case 3:
			if (this.isWlan5g1RadioChanged()
					|| this.editedConfig.wlan_host_5g_1.enable != this.savedConfig.wlan_host_5g_1.enable
					|| !this.editedConfig.wlan_host_5g_1.ssid.equals(this.savedConfig.wlan_host_5g_1.ssid)
					&& this.editedConfig.wlan_host_5g_1.enable == 1
					|| !this.editedConfig.wlan_host_5g_1.key.equals(this.savedConfig.wlan_host_5g_1.key)
					&& this.editedConfig.wlan_host_5g_1.enable == 1) {
				result = true;
			}
			break;
		case 4:
			if (this.isWlan5g4RadioChanged()
					|| this.editedConfig.wlan_host_5g_4.enable != this.savedConfig.wlan_host_5g_4.enable
					|| !this.editedConfig.wlan_host_5g_4.ssid.equals(this.savedConfig.wlan_host_5g_4.ssid)
					&& this.editedConfig.wlan_host_5g_4.enable == 1
					|| !this.editedConfig.wlan_host_5g_4.key.equals(this.savedConfig.wlan_host_5g_4.key)
					&& this.editedConfig.wlan_host_5g_4.enable == 1) {
				result = true;
			}
			break;
		default:
			result = true;
		}
		return result;
	}

	/**
	 * On save clicked
	 */
	final void onSaveClicked() {
		// 已启用的SSID为空时提示
		if (this.hasSsidConflict()) {
			// Checks run in a fixed order: spec or blank SSID, then non-printable SSID characters,
			// then empty passwords. Only the first failing check shows its dialog, and
			// saveAndConnect runs directly only when all three pass.
			this.showSsidAllBlankWarning();
		} else if (this.hasInvalidSsid()) {
			this.showSsidCharWarning();
		} else if (this.hasEmptyPassword()) {
			this.showNoEncryptionWarning();
		} else {
			this.saveAndConnect();
		}
	}

	/**
	 * Save and connect
	 */
	final void saveAndConnect() {
		// 清除所有通知
		NotificationManager notificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted before the save starts.
		notificationManager.cancelAll();

		SingleInstanceDialog dialog = ViewUtils.createTwoButtonDialog(this.context);
		// A loading dialog with the in-progress text is shown and handed to SaveTask together with
		// the two-button dialog, whose cancel listener is the task.
		ProcessDialog loading = ViewUtils.showLoadingDialog(
						this.context,
						CommonUtils.getStringSafe(R.string.wlan_settings_doing));
		SaveTask task;
		task = new SaveTask(this, loading, dialog);
		dialog.setOnCancelListener(task);
		com.jaltatia.cloudrouter.executor.CachedThreadPool.getExecutor().execute(task);
	}

	/**
	 * Only bands whose switch is on in the UI are checked, using the panel switches rather than
	 * editedConfig. In steering modes with steering on, only the steering panel is checked. The
	 * result is the OR over all checked bands.
	 */
	private boolean hasInvalidSsid() {
		boolean result = false;
		switch (this.supportMode) {
		case MODE_2G:
			if (((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result = CommonUtils.containsNonPrintable(
						((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			}
			break;
		case MODE_5G:
			if (((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result = CommonUtils.containsNonPrintable(
						((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			}
			if (((SlipButton) this.layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result |= CommonUtils.containsNonPrintable(
						((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			}
			break;
		case MODE_5G_DUAL:
			if (this.bandSteeringOn) {
				if (((SlipButton) this.layoutBs.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
					result = CommonUtils.containsNonPrintable(((TextView) this.layoutBs
							.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			} else {
				if (((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result = CommonUtils
							.containsNonPrintable(((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid))
									.getText().toString());
				}
				if (((SlipButton) this.layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result |= CommonUtils
							.containsNonPrintable(((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid))
									.getText().toString());
				}
			}
			break;
		case MODE_5G_TRI:
			if (((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result = CommonUtils.containsNonPrintable(
						((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			}
			if (((SlipButton) this.layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result |= CommonUtils.containsNonPrintable(
						((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			}
			if (((SlipButton) this.layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result |= CommonUtils.containsNonPrintable(
						((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
			}
			break;
		case MODE_BS_TRI:
			if (this.bandSteeringOn) {
				if (((SlipButton) this.layoutBs.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result = CommonUtils.containsNonPrintable(((TextView) this.layoutBs
							.findViewById(R.id.et_cloud_wlan_settings_ssid)).getText().toString());
				}
			} else {
				if (((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result = CommonUtils
							.containsNonPrintable(((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid))
									.getText().toString());
				}
				if (((SlipButton) this.layout5g1.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result |= CommonUtils
							.containsNonPrintable(((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid))
									.getText().toString());
				}
				if (((SlipButton) this.layout5g4.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result |= CommonUtils
							.containsNonPrintable(((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid))
									.getText().toString());
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Reads the editor text but the editedConfig enable flags. 2G assigns warningCode = 1 and the
	 * other bands add their bit, so the code is a bit sum: 2G and 5G_4 empty gives 1 + 8 = 9.
	 * Steering sets 100 and skips the band checks. showNoEncryptionWarning resets the code to 0
	 * after each use.
	 */
	final boolean hasEmptyPassword() {
		boolean result = false;
		if (this.supportsBandSteering && this.bandSteeringOn) {
			if (((TextView) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().toString()
					.length() == 0 && this.editedConfig.wlan_bs.wifi_enable == 1) {
				this.warningCode = 100;
				result = true;
			}
		} else {
			if (((TextView) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).getText().toString()
					.length() == 0 && this.editedConfig.wlan_host_2g.enable == 1) {
				this.warningCode = 1;
				result = true;
			}
			if (this.supports5g && ((TextView) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
					.getText().toString().length() == 0
					&& this.editedConfig.wlan_host_5g.enable == 1) {
				result |= true;
				this.warningCode += 2;
			}
			if (this.supports5g14 && ((TextView) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
					.getText().toString().length() == 0
					&& this.editedConfig.wlan_host_5g_1.enable == 1) {
				result |= true;
				this.warningCode += 4;
			}
			if (this.supports5g14 && ((TextView) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd))
					.getText().toString().length() == 0
					&& this.editedConfig.wlan_host_5g_4.enable == 1) {
				result |= true;
				this.warningCode += 8;
			}
		}
		return result;
	}

	/**
	 * Maps warningCode to the message. Example: 5 = 2G (1) + 5G_1 (4). Codes 6, 7, 10, 11 (5G
	 * together with a 5G_1 or 5G_4 bit) and any unlisted code show a toast instead of setting
	 * text, but the dialog is still shown. The dialog is built once: the first call wires the
	 * buttons, and later calls only change the text.
	 */
	final void showNoEncryptionWarning() {
		if (this.passwordWarningDialog == null) {
			this.passwordWarningDialog = new WarningDialog(this);
			switch (this.warningCode) {

			case 1:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
				break;
			case 2:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
				break;
			case 3:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
				break;
			case 4:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
				break;
			case 5:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
				break;
			case 6:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
				break;
			case 9:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
				break;
			case 10:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
				break;
			case 13:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
				break;
			case 100:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_BS);
				break;
			default:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			}
			// Reset so the next hasEmptyPassword run adds its bits to 0 rather than to the
			// previous code.
			this.warningCode = 0;
			this.passwordWarningDialog.getLeftButton().setText(R.string.setting_wireless_passwd_no_crypt_negative);
			this.passwordWarningDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
			this.passwordWarningDialog.getLeftButton().setOnClickListener(new NoCryptCancelListener(this));
			this.passwordWarningDialog.getRightButton().setText(R.string.setting_wireless_passwd_no_crypt_positive);
			this.passwordWarningDialog.getRightButton().setOnClickListener(new NoCryptConfirmListener(this));
			this.passwordWarningDialog.show();
		} else {
			// The dialog already exists with its buttons wired, so only the message is updated
			// before it is shown again.
			switch (this.warningCode) {

			case 1:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4);
				break;
			case 2:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G);
				break;
			case 3:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G);
				break;
			case 4:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G1);
				break;
			case 5:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1);
				break;
			case 6:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G2);
				break;
			case 9:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G2);
				break;
			case 10:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_5G1_5G2);
				break;
			case 13:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_2G4_5G1_5G2);
				break;
			case 100:
				this.passwordWarningDialog.setContentText(R.string.setting_wireless_passwd_no_crypt_warning_BS);
				break;
			default:
				Toast.makeText(this, "Param Error", Toast.LENGTH_SHORT).show();
				break;
			}
			this.warningCode = 0;
			this.passwordWarningDialog.show();
		}
	}

	/**
	 * 创建限制输入长度的过滤器，超出时给出提示
	 */
	public InputFilter createLengthFilter(TPEditor editor, int maxLength, String errorTip) {
		// The same filter type serves SSID editors with a limit of 32 and password editors with a
		// limit of 63, each with its own tip.
		return new SsidLengthFilter(this, maxLength, editor, errorTip);
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.jaltatia.cloudrouter.activity.BaseActivity2#setContentView()
	 */
	@Override
	protected void setContentView() {
		// Supplies the layout that holds the loading view, the error view and all five panels.
		this.setContentLayout(R.layout.activity_cloud_wlan_host_settings);
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.jaltatia.cloudrouter.activity.BaseActivity2#findViews(android.view.View)
	 */
	@Override
	protected void findViews(View rootView) {
		// The SSID and password editors are looked up inside each panel, because every panel uses
		// the same child ids.
		this.loadingView = (LoadingView) this.findViewById(R.id.lv_cloud_wlan_settings_loading_action);
		this.layoutAll = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_all);
		this.layoutBs = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_bs);
		this.layout2g = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_2g4);
		this.layout5g = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_5g);
		this.layout5g1 = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_5g_1);
		this.layout5g4 = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_5g_4);
		this.ssidEditorBs = (TPEditor) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid);
		this.pwdEditorBs = (TPEditor) this.layoutBs.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
		this.ssidEditor2g = (TPEditor) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid);
		this.pwdEditor2g = (TPEditor) this.layout2g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

		this.ssidEditor5g = (TPEditor) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid);
		this.pwdEditor5g = (TPEditor) this.layout5g.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

		this.ssidEditor5g1 = (TPEditor) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid);
		this.pwdEditor5g1 = (TPEditor) this.layout5g1.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

		this.ssidEditor5g4 = (TPEditor) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid);
		this.pwdEditor5g4 = (TPEditor) this.layout5g4.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);

		this.errorLayout = (LinearLayout) this.findViewById(R.id.layout_cloud_wlan_settings_error);
		this.tryAgainText = (TextView) this.errorLayout.findViewById(R.id.tv_error_try_again);
	}

	/**
	 * 同时隐藏多个View
	 *
	 * @param views
	 *            多个view
	 */
	public void hideViews(View... views) {
		// Every view passed in must be non-null.
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.GONE);
		}
	}

	/**
	 * 同时初始化多个View的setupSsidEditors
	 *
	 * @param editor
	 *            编辑器。
	 */
	public void setupSsidEditors(TPEditor... editor) {
		for (int i = 0; i < editor.length; i++) {
			// The validator is applied to each editor passed in. The length filters, however, are
			// always set on the five editor fields, whatever was passed.
			editor[i].setValidator(false, new SsidInputValidator());
		}
		// Maximum length 32 with the given tip string. setFilters replaces any filters the editor
		// already had.
		this.ssidEditor2g.setFilters(new InputFilter[] { this.createLengthFilter(this.ssidEditor2g, 32,
				"\u65e0\u7ebf\u540d\u79f0\u6700\u957f\u4e3a32\u4e2a\u5b57\u7b26\uff081\u4e2a\u4e2d\u6587\u4e3a3\u4e2a\u5b57\u7b26\uff09") });
		this.ssidEditor5g.setFilters(new InputFilter[] { this.createLengthFilter(this.ssidEditor5g, 32,
				"\u65e0\u7ebf\u540d\u79f0\u6700\u957f\u4e3a32\u4e2a\u5b57\u7b26\uff081\u4e2a\u4e2d\u6587\u4e3a3\u4e2a\u5b57\u7b26\uff09") });
		this.ssidEditor5g1.setFilters(new InputFilter[] { this.createLengthFilter(this.ssidEditor5g1, 32,
				"\u65e0\u7ebf\u540d\u79f0\u6700\u957f\u4e3a32\u4e2a\u5b57\u7b26\uff081\u4e2a\u4e2d\u6587\u4e3a3\u4e2a\u5b57\u7b26\uff09") });
		this.ssidEditor5g4.setFilters(new InputFilter[] { this.createLengthFilter(this.ssidEditor5g4, 32,
				"\u65e0\u7ebf\u540d\u79f0\u6700\u957f\u4e3a32\u4e2a\u5b57\u7b26\uff081\u4e2a\u4e2d\u6587\u4e3a3\u4e2a\u5b57\u7b26\uff09") });
		this.ssidEditorBs.setFilters(new InputFilter[] { this.createLengthFilter(this.ssidEditorBs, 32,
				"\u65e0\u7ebf\u540d\u79f0\u6700\u957f\u4e3a32\u4e2a\u5b57\u7b26\uff081\u4e2a\u4e2d\u6587\u4e3a3\u4e2a\u5b57\u7b26\uff09") });
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.jaltatia.cloudrouter.activity.BaseActivity2#initViewData()
	 */
	@Override
	protected void initViewData() {
		// The save button is hidden at first. Tags 0 to 3 match TYPE_2G through TYPE_5G4 and 4
		// matches MODE_BS_TRI; all panels start hidden.
		this.setTitle(R.string.wlan_settings_name);
		this.initTitleBar();
		this.getRightButton().setText(R.string.title_bar_save);
		this.hideViews(this.getRightButton());
		this.layout2g.setTag(0);
		this.layout5g.setTag(1);
		this.layout5g1.setTag(2);
		this.layout5g4.setTag(3);
		this.layoutBs.setTag(4);
		this.hideViews(this.layout2g, this.layout5g, this.layout5g1, this.layout5g4, this.layoutBs);
		this.setupSsidEditors(this.ssidEditor2g, this.ssidEditor5g, this.ssidEditor5g1, this.ssidEditor5g4,
				this.ssidEditorBs);
		this.setupPasswordEditors(this.pwdEditor2g, this.pwdEditor5g, this.pwdEditor5g1, this.pwdEditor5g4,
				this.pwdEditorBs);
	}

	/**
	 * 同时显示多个View
	 *
	 * @param views
	 *            多个view
	 */
	public void showViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 同时初始化多个view的PasswordEditors
	 *
	 * @param editor
	 *            编辑器。
	 */
	public void setupPasswordEditors(TPEditor... editor) {
		for (int i = 0; i < editor.length; i++) {
			// Each password editor gets the password validator and the invalid-password error
			// string. The loop runs over the editors passed in, while the 63-character filters
			// below are set on the fixed fields.
			editor[i].setValidator(R.string.edit_error_wifi_pwd_not_valid, true, new PasswordInputValidator());
		}
		this.pwdEditor2g.setFilters(new InputFilter[] {
				this.createLengthFilter(this.pwdEditor2g, 63, "\u65e0\u7ebf\u5bc6\u7801\u6700\u591a\u4e3a63\u4f4d\u5b57\u7b26") });
		this.pwdEditor5g.setFilters(new InputFilter[] {
				this.createLengthFilter(this.pwdEditor5g, 63, "\u65e0\u7ebf\u5bc6\u7801\u6700\u591a\u4e3a63\u4f4d\u5b57\u7b26") });
		this.pwdEditor5g1.setFilters(new InputFilter[] { this.createLengthFilter(this.pwdEditor5g1, 63,
				"\u65e0\u7ebf\u5bc6\u7801\u6700\u591a\u4e3a63\u4f4d\u5b57\u7b26") });
		this.pwdEditor5g4.setFilters(new InputFilter[] { this.createLengthFilter(this.pwdEditor5g4, 63,
				"\u65e0\u7ebf\u5bc6\u7801\u6700\u591a\u4e3a63\u4f4d\u5b57\u7b26") });
		this.pwdEditorBs.setFilters(new InputFilter[] { this.createLengthFilter(this.pwdEditorBs, 63,
				"\u65e0\u7ebf\u5bc6\u7801\u6700\u591a\u4e3a63\u4f4d\u5b57\u7b26") });
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see com.jaltatia.cloudrouter.activity.BaseActivity2#setListeners()
	 */
	@Override
	protected void setListeners() {
		// Back, save and retry clicks each go to a listener holding this activity; the password
		// text changers are attached last.
		this.getLeftButton().setOnClickListener(new LeftButtonListener(this));
		this.getRightButton().setOnClickListener(new SaveClickListener(this));
		this.errorLayout.setOnClickListener(new ErrorRetryListener(this));
		this.setPasswordTextChangers();
	}

	/**
	 * Setup a text changer for each password editor.
	 */
	public void setPasswordTextChangers() {
		// Each band's password editor gets its own changer class.
		this.pwdEditor2g.setTextChanger(new Pwd2gChanger(this));
		this.pwdEditor5g.setTextChanger(new Pwd5gChanger(this));
		this.pwdEditor5g1.setTextChanger(new Pwd5g1Changer(this));
		this.pwdEditor5g4.setTextChanger(new Pwd5g4Changer(this));
		this.pwdEditorBs.setTextChanger(new PwdBsChanger(this));
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Setting resultReturned makes the next onResume skip reloading, so edits survive a return
		// from an option screen. Both branches read extras from data, so the returning screen must
		// supply an Intent.
		Log.i(TAG, "onActivityResult");
		this.resultReturned = true;
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			// 0为2g，1为5g，2为5g_1，3为5g_4
			int wifiType = b.getInt("wifitype");
			WirelessHostBean bean = (WirelessHostBean) b.getSerializable("wifi");
			this.optionChanged = b.getBoolean("option_changed");

			// On RESULT_OK, wifitype 0 to 3 selects which saved band bean is replaced. Any other
			// value only updates optionChanged.
			if (wifiType == TYPE_2G) {
				this.savedConfig.wlan_host_2g = bean;
			} else if (wifiType == TYPE_5G) {
				this.savedConfig.wlan_host_5g = bean;
			} else if (wifiType == TYPE_5G1) {
				this.savedConfig.wlan_host_5g_1 = bean;
			} else if (wifiType == TYPE_5G4) {
				this.savedConfig.wlan_host_5g_4 = bean;
			}
		}
		// Result code 100 carries steering-related beans, applied only when option_changed is
		// true. two_band selects 2G and 5G; otherwise 2G, 5G_1 and 5G_4 are replaced. wlan_bs is
		// replaced in both cases.
		if (resultCode == 100) {
			Bundle extras = data.getExtras();
			this.optionChanged = extras.getBoolean("option_changed");
			if (this.optionChanged) {
				boolean isTwoband = extras.getBoolean("two_band");
				if (isTwoband) {
					this.savedConfig.wlan_bs = (WirelessBandSteeringBean) extras
							.getSerializable("wifi_bs");
					this.savedConfig.wlan_host_2g = (WirelessHostBean) extras
							.getSerializable("wifi_2g");
					this.savedConfig.wlan_host_5g = (WirelessHostBean) extras
							.getSerializable("wifi_5g");
				} else {
					this.savedConfig.wlan_bs = (WirelessBandSteeringBean) extras
							.getSerializable("wifi_bs");
					this.savedConfig.wlan_host_2g = (WirelessHostBean) extras
							.getSerializable("wifi_2g");
					this.savedConfig.wlan_host_5g_1 = (WirelessHostBean) extras
							.getSerializable("wifi_5g1");
					this.savedConfig.wlan_host_5g_4 = (WirelessHostBean) extras
							.getSerializable("wifi_5g4");
				}
			}
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is ignored while the loading view is running.
		if (this.loadingView == null || !this.loadingView.isLoading()) {
			this.finish();
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// On a return from an option screen, the flag is cleared and the page is not reloaded.
		if (this.resultReturned) {
			this.resultReturned = false;
		} else {
			this.loadingView.startLoading(RouterHostSettingsActivity.this);
		
			this.moduleSpec = MainApplication.getModuleSpec();
			// Mode choice: steering with 5G_1/5G_4 gives MODE_BS_TRI; steering with 5G gives
			// MODE_5G_DUAL; steering with neither shows a toast and leaves supportMode unchanged
			// (-1 on the first run). Without steering the choice is MODE_5G_TRI, MODE_5G or
			// MODE_2G. Example: supports5g true, supports5g14 false, steering true gives 2.
			if (this.moduleSpec != null) {
				this.supports5g = this.moduleSpecApi.isFeatureSupported(19);
				this.supports5g14 = this.moduleSpecApi.isFeatureSupported(20);
				this.supportsBandSteering = this.moduleSpecApi.isFeatureSupported(21);
				if (this.supportsBandSteering) {
					if (this.supports5g14) {
						this.supportMode = MODE_BS_TRI;
					} else if (this.supports5g) {
						this.supportMode = MODE_5G_DUAL;
					} else {
						Toast.makeText(this, "Support Type Error", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (this.supports5g14) {
						this.supportMode = MODE_5G_TRI;
					} else if (this.supports5g) {
						this.supportMode = MODE_5G;
					} else {
						this.supportMode = MODE_2G;
					}
				}
				// Message 0 is posted after supportMode is set.
				this.handler.sendEmptyMessage(0);
			} else {
				// A missing module spec posts message 1 carrying the error text as obj.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = CommonUtils.getStringSafe(R.string.wlan_settings_get_spec_error);
				this.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Show ssid all blank warning
	 */
	public void showSsidAllBlankWarning() {
		// A new single-button dialog is created on each call and stored in warningDialog,
		// replacing any earlier one.
		this.warningDialog = new WarningDialog(this);
		this.warningDialog.setButtonMode(1);
		this.warningDialog.setContentGravity(Gravity.CENTER);
		this.warningDialog.setContentText(R.string.setting_wireless_ssid_all_blank_warning);
		this.warningDialog.getMiddleButton().setText(R.string.dialog_ok);
		this.warningDialog.getMiddleButton().setOnClickListener(new AllBlankOkListener(this));
		this.warningDialog.show();
	}

	/**
	 * 展示SSID特殊字符警告的的dialog
	 */
	public void showSsidCharWarning() {
		// Two-button dialog whose cancel and continue actions go to their own listeners.
		this.warningDialog = new WarningDialog(this);
		this.warningDialog.setContentText(R.string.setting_wireless_ssid_char_warning);
		this.warningDialog.setSecondaryContentText(R.string.setting_wireless_ssid_char_warning_confirm);
		this.warningDialog.getLeftButton().setText(R.string.setting_wireless_ssid_char_warning_cancel);
		this.warningDialog.getLeftButton().setOnClickListener(new CharWarningCancelListener(this));
		this.warningDialog.getMiddleButton().setText(R.string.setting_wireless_ssid_char_warning_continue);
		this.warningDialog.getMiddleButton().setOnClickListener(new CharWarningContinueListener(this));
		this.warningDialog.show();
	}

	/**
	 * 检查已启用的SSID是否为空或不合法
	 *
	 * @return true, if successful
	 */
	public boolean hasSsidConflict() {
		// A band is flagged when its switch is on and moduleSpecApi.checkParam returns -6 for its
		// SSID under the "wireless" section and the band's key. With steering on, the steering
		// SSID is tested with CommonUtils.isBlank instead.
		boolean result = false;
		switch (this.supportMode) {
		case MODE_2G:
			if (this.moduleSpecApi.checkParam("wireless", "wlan_host_2g", "ssid",
					this.ssidEditor2g.getText().toString()) == -6
					&& ((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
				result = true;
			}
			break;
		case MODE_5G:
			if ((
					this.moduleSpecApi.checkParam("wireless", "wlan_host_2g", "ssid",
					this.ssidEditor2g.getText().toString()) == -6
					&& ((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
					||
							(this.moduleSpecApi.checkParam("wireless", "wlan_host_5g", "ssid",
					this.ssidEditor5g.getText().toString()) == -6
									&& ((SlipButton) this.layout5g.findViewById(R.id.slid_btn_wlan_host_info_wifi))
											.getTurnOn())) {
				result = true;
			}
			break;
		case MODE_5G_DUAL:
			if (this.bandSteeringOn) {
				if (CommonUtils.isBlank(this.ssidEditorBs.getText().toString())
						&& ((SlipButton) this.layoutBs.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result = true;
				}
			} else {
				if ((
						this.moduleSpecApi.checkParam("wireless", "wlan_host_2g", "ssid",
						this.ssidEditor2g.getText().toString()) == -6
						&& ((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
						||
								(this.moduleSpecApi.checkParam("wireless", "wlan_host_5g", "ssid",
						this.ssidEditor5g.getText().toString()) == -6
										&& ((SlipButton) this.layout5g
												.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())) {
					result = true;
				}
			}
			break;
		case MODE_5G_TRI:
			if ((
					this.moduleSpecApi.checkParam("wireless", "wlan_host_2g", "ssid",
					this.ssidEditor2g.getText().toString()) == -6
					&& ((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
					||
							(this.moduleSpecApi.checkParam("wireless", "wlan_host_5g_1", "ssid",
					this.ssidEditor5g1.getText().toString()) == -6
									&& ((SlipButton) this.layout5g1
											.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
					||
							(this.moduleSpecApi.checkParam("wireless", "wlan_host_5g_4", "ssid",
					this.ssidEditor5g4.getText().toString()) == -6
									&& ((SlipButton) this.layout5g4
											.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())) {
				result = true;
			}
			break;
		case MODE_BS_TRI:
			if (this.bandSteeringOn) {
				if (CommonUtils.isBlank(this.ssidEditorBs.getText().toString())
						&& ((SlipButton) this.layoutBs.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn()) {
					result = true;
				}
			} else {
				if ((
						this.moduleSpecApi.checkParam("wireless", "wlan_host_2g", "ssid",
						this.ssidEditor2g.getText().toString()) == -6
						&& ((SlipButton) this.layout2g.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
						||
								(this.moduleSpecApi.checkParam("wireless", "wlan_host_5g_1", "ssid",
						this.ssidEditor5g1.getText().toString()) == -6
										&& ((SlipButton) this.layout5g1
												.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())
						||
								(this.moduleSpecApi.checkParam("wireless", "wlan_host_5g_4", "ssid",
						this.ssidEditor5g4.getText().toString()) == -6
										&& ((SlipButton) this.layout5g4
												.findViewById(R.id.slid_btn_wlan_host_info_wifi)).getTurnOn())) {
					result = true;
				}
			}
			break;
		default:
			break;

		}
		return result;
	}

	/**
	 * Check config changed.
	 *
	 * @return true, if successful
	 */
	public boolean checkConfigChanged() {
		// Returns true when hasWirelessChanged finds a change. Otherwise it shows a single-button
		// notice and returns false.
		boolean result = true;
		if (!this.hasWirelessChanged()) {
			WarningDialog dialog = new WarningDialog(this);
			dialog.setContentText(R.string.wlan_settings_not_change);
			dialog.setButtonMode(1);
			dialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
			dialog.getMiddleButton().setOnClickListener(new BandSteeringUnchangedListener(this, dialog));
			dialog.show();
			result = false;
		}
		return result;
	}

	/**
	 * When onClick and at ON to OFF, this is the notice.
	 */
	public void showTurnOffNotice() {
		// Uses this.activity as the dialog context, and registers TurnOffNoticeListener as the
		// dialog's cancel listener.
		WarningDialog dialog = new WarningDialog(this.activity);
		dialog.setContentText(R.string.wlan_settings_turn_off_notice_1);
		dialog.setSecondaryContentText(R.string.wlan_settings_turn_off_notice_2);
		dialog.getLeftButton().setText(R.string.dialog_cancel);
		dialog.getRightButton().setText(R.string.dialog_ok);
		dialog.setOnCancelListener(new TurnOffNoticeListener(this, dialog));
		dialog.show();
	}
}
