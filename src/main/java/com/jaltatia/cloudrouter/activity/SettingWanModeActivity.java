/*
 * Lets the user choose how the router's WAN port gets its address, fill in the form for that
 * choice and write it to the router, then move on to wireless setup. The list builds three options
 * whose ids 1, 2 and 3 carry the dynamic, static and PPPoE labels. wanModes holds the options
 * offered as drop-down rows and currentMode holds the one on display, and selectMode and the
 * REQUEST_REFRESH branch swap entries between them so that no option is lost. setupModeLayout
 * inflates the form for an id and sets nextButton. After a save, modeHandler runs a timed chain
 * that re-reads the mode, checks WAN status, and then opens SettingWirelessActivity or finishes.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.validator.DhcpGatewayValidator;
import com.jaltatia.cloudrouter.validator.LanIpAddrValidator;
import com.jaltatia.cloudrouter.validator.LanNetmaskValidator;
import com.jaltatia.cloudrouter.validator.DhcpPriDnsValidator;
import com.jaltatia.cloudrouter.validator.DhcpSndDnsValidator;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.cloudrouter.widget.TPEditor;
import com.jaltatia.cloudrouter.widget.TextChanger;

import java.util.ArrayList;

public class SettingWanModeActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes for modeHandler. Each DELAY_ code only reschedules its plain counterpart: MODE
	 * and STATUS after 2000 ms, WIRELESS after 500 ms.
	 */
	private static final int REQUEST_MODE = 1;
	private static final int REQUEST_STATUS = 2;
	private static final int REQUEST_WIRELESS = 3;
	private static final int REQUEST_EXIT = 4;
	private static final int REQUEST_DELAY_MODE = 5;
	private static final int REQUEST_DELAY_STATUS = 6;
	private static final int REQUEST_DELAY_WIRELESS = 7;
	private static final int REQUEST_REFRESH = 8;
	Button nextButton;
	private LayoutInflater layoutInflater;
	private LinearLayout modeContentLayout;
	private LinearLayout modeSelectorLayout;
	private ImageView modeIconView;
	private TextView currentModeText;
	/**
	 * Once the first selectMode has run, this holds the two options not on display.
	 * refreshModeLabels shows entries 0 and 1 as the rows.
	 */
	ArrayList<WanModeOption> wanModes;
	private WanModeOption currentMode;
	/**
	 * Last id passed to setupModeLayout. textChangeListener checks it so that only edits in the
	 * static form change nextButton.
	 */
	int selectedModeId = 0;
	WarningDialog pppoeWarningDialog;
	WarningDialog modeDialog;
	/**
	 * Flipped on every selector tap. It decides whether the tap shows or hides the two rows.
	 */
	boolean listExpanded;
	private TPEditor staticGateEditor;
	private TPEditor staticAddrEditor;
	private TPEditor staticMaskEditorField;
	private TPEditor staticDnsFirstEditor;
	private TPEditor staticDnsSecondEditor;
	int pendingModeId;
	Handler modeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_MODE:
				requestWanMode();
				break;
			case REQUEST_STATUS:
				checkWanMode();
				break;
			case REQUEST_WIRELESS:
				openWirelessSettings();
				break;
			case REQUEST_EXIT:
				finish();
				break;
			case REQUEST_DELAY_MODE:
				modeHandler.sendEmptyMessageDelayed(REQUEST_MODE, 2000);
				break;
			case REQUEST_DELAY_STATUS:
				modeHandler.sendEmptyMessageDelayed(REQUEST_STATUS, 2000);
				break;
			case REQUEST_DELAY_WIRELESS:
				modeHandler.sendEmptyMessageDelayed(REQUEST_WIRELESS, 500);
				break;
			case REQUEST_REFRESH:
				// Index 0 is the first row and index 1 the second, as passed in arg1 by the row
				// listeners.
				int statusId = msg.arg1;
				int modeId = wanModes.get(statusId).id;
				// The chosen entry's slot is refilled with the current mode, and the chosen entry
				// becomes currentMode, so neither mode leaves the list.
				WanModeOption picked = wanModes.remove(statusId);
				// Example: wanModes [dynamic, static] with currentMode PPPoE, and a tap on the
				// second row (arg1 1). This gives wanModes [dynamic, PPPoE], currentMode static,
				// and the static form inflated.
				wanModes.add(statusId, currentMode);
				currentMode = picked;
				currentModeText.setText(currentMode.name);
				// modeId was read before the swap, so it equals picked.id, the new currentMode.
				setupModeLayout(modeId);
				refreshModeLabels();
				break;
			}
			super.handleMessage(msg);
		}
	};
	boolean listAnimating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_setting_wan);
		modeContentLayout = (LinearLayout) findViewById(R.id.setting_wan_mode_content_layout);
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
		nextButton = (Button) findViewById(R.id.setting_wan_next);
		nextButton.setOnClickListener(this);

		modeSelectorLayout = (LinearLayout) findViewById(R.id.drop_selector);
		currentModeText = (TextView) findViewById(R.id.wan_current_mode);
		backView.setVisibility(View.VISIBLE);

		listAnimating = false;

		// currentMode is still null here, so the refreshModeLabels call that follows makes id 3
		// current and leaves dynamic and static as the rows.
		wanModes = new ArrayList<WanModeOption>();
		wanModes.add(new WanModeOption(this,
				1, getResources().getString(R.string.setting_wan_mode_dynamic)));
		wanModes.add(new WanModeOption(this,
				2, getResources().getString(R.string.setting_wan_mode_static)));
		wanModes.add(new WanModeOption(this,
				3, getResources().getString(R.string.setting_wan_mode_pppoe)));
		modeIconView = (ImageView) findViewById(R.id.drop_icon);
		refreshModeLabels();
		modeIconView = (ImageView) findViewById(R.id.drop_icon);
		modeSelectorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are dropped while listAnimating is set; showModeList and hideModeList
				// both clear it.
				if (listAnimating)
					return;
				// listExpanded is flipped on every click and picks the branch, so taps alternate
				// between showing and hiding the list.
				listExpanded = !listExpanded;
				if (listExpanded) {
					selectMode(currentMode.id);
					showModeList();
				} else {
					hideModeList();
				}
			}

		});

		findViewById(R.id.setting_wan_select_first_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						currentModeText.requestFocus();
						// Posts the swap instead of running it directly, so it runs on a later
						// turn of the main-thread queue. arg1 0 names the first row.
						modeHandler.sendMessage(modeHandler.obtainMessage(REQUEST_REFRESH, 0, 0));
					}
				});
		findViewById(R.id.setting_wan_select_second_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						currentModeText.requestFocus();
						modeHandler.sendMessage(modeHandler.obtainMessage(REQUEST_REFRESH, 1, 0));
					}
				});
		// Asks the router for its current mode. On success, selectMode swaps that mode in over the
		// id 3 default.
		requestWanMode();
	}

	/**
	 * Linear search by id. It removes and returns the first match, or returns null when the id is
	 * absent, which includes the id of currentMode. The break stops the for-each right after the
	 * list is changed, which would otherwise throw ConcurrentModificationException.
	 */
	private WanModeOption removeModeById(int modeId) {
		WanModeOption result = null;
		for (WanModeOption option : wanModes) {
			if (option.id == modeId) {
				result = wanModes.remove(wanModes.indexOf(option));
				break;
			}
		}

		return result;
	}

	/**
	 * With no current mode yet, id 3 is made current first. Each row is written only when the list
	 * holds an entry for it.
	 */
	synchronized void refreshModeLabels() {
		if (currentMode == null) {
			selectMode(3);
		}
		if (wanModes.size() >= 1) {
			TextView firstText = (TextView) findViewById(R.id.setting_wan_select_first_value);
			firstText.setText(wanModes.get(0).name);
		}
		if (wanModes.size() >= 2) {
			TextView secondText = (TextView) findViewById(R.id.setting_wan_select_second_value);
			secondText.setText(wanModes.get(1).name);
		}
	}

	/**
	 * Shows both option rows and switches the drop icon to its open image.
	 */
	synchronized void showModeList() {
		findViewById(R.id.setting_wan_select_first_layout).setVisibility(
				View.VISIBLE);
		findViewById(R.id.setting_wan_select_second_layout).setVisibility(
				View.VISIBLE);
		modeIconView.setImageResource(R.drawable.drop_drawable_close);
		listAnimating = false;
	}

	/**
	 * Moves the matching option out of wanModes and appends the old current one to the end.
	 * Example: list [1, 2] with current 3; selectMode(1) gives list [2, 3] with current 1, and the
	 * form is emptied with nextButton enabled. For an unknown id, or the id of currentMode itself,
	 * nothing changes and the form is not rebuilt.
	 */
	synchronized void selectMode(int modeId) {
		WanModeOption option = removeModeById(modeId);
		if (option == null)
			return;
		if (currentMode != null)
			wanModes.add(currentMode);
		currentMode = option;
		currentModeText.setText(currentMode.name);
		setupModeLayout(currentMode.id);
	}

	synchronized void hideModeList() {
		findViewById(R.id.setting_wan_select_first_layout).setVisibility(
				View.GONE);
		findViewById(R.id.setting_wan_select_second_layout).setVisibility(
				View.GONE);
		modeIconView.setImageResource(R.drawable.drop_drawable_nor);
		listAnimating = false;
	}

	/**
	 * Ids 1 and 3 end with nextButton enabled. Id 2 starts disabled, and textChangeListener
	 * decides later. Any other id only updates selectedModeId.
	 */
	private void setupModeLayout(int modeId) {
		selectedModeId = modeId;
		switch (modeId) {
		case 1:
			modeContentLayout.removeAllViewsInLayout();
			modeContentLayout.requestLayout();
			modeContentLayout.invalidate();
			nextButton.setEnabled(true);
			break;
		case 2:
			modeContentLayout.removeAllViewsInLayout();
			layoutInflater.inflate(R.layout.list_wan_static, modeContentLayout);
			modeContentLayout.requestLayout();
			// These lookups must follow the inflate, because the editors exist only in the freshly
			// inflated static layout. Each switch back to static replaces them with new views.
			this.staticAddrEditor = (TPEditor) findViewById(R.id.setting_wan_static_addr_text);
			this.staticAddrEditor.setTextChanger(this.textChangeListener);
			this.staticMaskEditorField = (TPEditor) findViewById(R.id.setting_wan_static_mask_text);
			this.staticMaskEditorField.setTextChanger(this.textChangeListener);
			this.staticGateEditor = (TPEditor) findViewById(R.id.setting_wan_static_gate_text);
			this.staticGateEditor.setTextChanger(this.textChangeListener);
			this.staticDnsFirstEditor = (TPEditor) findViewById(R.id.setting_wan_static_dns_first_text);
			this.staticDnsFirstEditor.setTextChanger(this.textChangeListener);
			this.staticDnsSecondEditor = (TPEditor) findViewById(R.id.setting_wan_static_dns_second_text);
			this.staticDnsSecondEditor.setTextChanger(this.textChangeListener);
			this.staticAddrEditor.setValidator(false, new LanIpAddrValidator());
			this.staticMaskEditorField.setValidator(R.string.edit_error_netmask_not_valid, false,
					new LanNetmaskValidator());
			this.staticGateEditor.setValidator(false, new DhcpGatewayValidator());
			this.staticDnsFirstEditor.setValidator(false, new DhcpPriDnsValidator());
			// The second DNS editor is the only one passed true. It is also the one field
			// saveWanSettings does not check for blank.
			this.staticDnsSecondEditor.setValidator(true, new DhcpSndDnsValidator());
			modeContentLayout.invalidate();
			// Stays off until textChangeListener sees address, mask, gateway and primary DNS all
			// filled.
			nextButton.setEnabled(false);
			break;
		case 3:
			modeContentLayout.removeAllViewsInLayout();
			layoutInflater
					.inflate(R.layout.list_wan_pppoe, modeContentLayout);
			modeContentLayout.requestLayout();
			modeContentLayout.invalidate();
			nextButton.setEnabled(true);
			break;
		}
	}

	/**
	 * onFailure is empty, so the selection made in onCreate stays on screen.
	 */
	void requestWanMode() {
		FirmwareApi.getWanMode(this, true, getString(R.string.setting_wan_get_wan_mode), new FirmwareApi.WanModeCallback() {
			@Override
			public void onSuccess(int modeId) {
				selectMode(modeId);
				// Relabels the rows, because selectMode changed the list's contents.
				refreshModeLabels();
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	/**
	 * Writes the form of currentMode to the router. Each success posts REQUEST_DELAY_MODE and
	 * REQUEST_DELAY_STATUS, so the mode is read back and checkWanMode runs 2 s later; failures
	 * are not reported here.
	 */
	private void saveWanSettings() {
		switch (currentMode.id) {
		case 1:
			FirmwareApi.setDynamicWan(this, true, getString(R.string.setting_wan_save), new FirmwareApi.ResultCallback() {
				@Override
				public void onSuccess() {
					modeHandler.sendEmptyMessage(REQUEST_DELAY_MODE);
					modeHandler.sendEmptyMessage(REQUEST_DELAY_STATUS);
				}

				@Override
				public void onFailure(int errorCode) {
				}

			});
			break;
		case 2:
			String staticIp = ((ClearEditText) findViewById(R.id.setting_wan_static_addr_text))
					.getText().toString();
			String staticMask = ((ClearEditText) findViewById(R.id.setting_wan_static_mask_text))
					.getText().toString();
			String staticGate = ((ClearEditText) findViewById(R.id.setting_wan_static_gate_text))
					.getText().toString();
			String staticPriDns = ((ClearEditText) findViewById(R.id.setting_wan_static_dns_first_text))
					.getText().toString();
			String staticSndDns = ((ClearEditText) findViewById(R.id.setting_wan_static_dns_second_text))
					.getText().toString();
			// Checks run in order: address, mask, gateway, primary DNS. The first blank field
			// shows its own toast and returns before any request is sent. The secondary DNS may be
			// blank.
			if (CommonUtils.isBlank(staticIp)) {
				ToastUtil.showToast(R.string.edit_error_ip_net_error);
				return;
			}
			if (CommonUtils.isBlank(staticMask)) {
				ToastUtil.showToast(R.string.edit_error_netmask_error);
				return;
			}
			if (CommonUtils.isBlank(staticGate)) {
				ToastUtil.showToast(R.string.edit_error_gateway_error);
				return;
			}
			if (CommonUtils.isBlank(staticPriDns)) {
				ToastUtil.showToast(R.string.edit_error_primary_dns_error);
				return;
			}
			FirmwareApi.setStaticWan(this, true, getString(R.string.setting_wan_save), staticIp, staticMask, staticGate,
					staticPriDns, staticSndDns, new FirmwareApi.ResultCallback() {
						@Override
						public void onSuccess() {
							modeHandler.sendEmptyMessage(REQUEST_DELAY_MODE);
							modeHandler.sendEmptyMessage(REQUEST_DELAY_STATUS);
						}

						@Override
						public void onFailure(int errorCode) {
						}

					});
			return;
		case 3:
			String account = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_account_text))
					.getText().toString();
			String password = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_password_text))
					.getText().toString();
			// An empty account or password raises a warning instead of saving. Its left button
			// saves anyway and its right button only closes it. The dialog is built once and
			// reused on later clicks.
			if (account.length() == 0 || password.length() == 0) {
				if (pppoeWarningDialog == null) {
					pppoeWarningDialog = new WarningDialog(this);
					pppoeWarningDialog
							.setContentText(R.string.setting_wan_pppoe_warning);
					pppoeWarningDialog.setContentGravity(1);
					pppoeWarningDialog.getLeftButton().setText(
							R.string.setting_wan_pppoe_warning_leftbtn);
					pppoeWarningDialog.getLeftButton().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									pppoeWarningDialog.dismiss();
									pppoeWarningDialog.hide();
									savePppoeSettings();
								}
							});
					pppoeWarningDialog.getRightButton().setText(
							R.string.setting_wan_pppoe_warning_rightbtn);
					pppoeWarningDialog.getRightButton().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									pppoeWarningDialog.dismiss();
									pppoeWarningDialog.hide();
								}
							});
				}
				pppoeWarningDialog.show();
			} else {
				savePppoeSettings();
			}
			break;
		}
	}

	/**
	 * Reads the fields again at call time, so the warning dialog's save path sends whatever the
	 * fields hold when it is pressed.
	 */
	void savePppoeSettings() {
		String account = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_account_text))
				.getText().toString();
		String password = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_password_text))
				.getText().toString();

		FirmwareApi.setPppoeWan(this, true, getString(R.string.setting_wan_save), account, password,
				new FirmwareApi.ResultCallback() {
					@Override
					public void onSuccess() {
						modeHandler.sendEmptyMessage(REQUEST_DELAY_MODE);
						modeHandler.sendEmptyMessage(REQUEST_DELAY_STATUS);
					}

					@Override
					public void onFailure(int errorCode) {
					}

				});
	}

	/**
	 * Modes 1 and 2 move on to wireless after 500 ms without a query. Mode 3 polls WAN status: up
	 * opens wireless after 500 ms; connecting polls again in 2 s, with no cap; any other status
	 * toasts a failure and exits after 500 ms; a failed request exits at once.
	 */
	void checkWanMode() {
		switch (currentMode.id) {
		case 1:
			modeHandler.sendEmptyMessage(REQUEST_DELAY_WIRELESS);
			break;
		case 2:
			modeHandler.sendEmptyMessage(REQUEST_DELAY_WIRELESS);
			break;
		case 3:
			FirmwareApi.getWanStatus(this, true, null, new FirmwareApi.StatusCallback() {
				@Override
				public void onSuccess(int errorCode, int statusId) {
					switch (statusId) {
					case FirmwareApi.wan.wan_status_up:
						modeHandler.sendEmptyMessageDelayed(REQUEST_WIRELESS,
								500);
						return;
					case FirmwareApi.wan.wan_status_connecting:
						modeHandler
								.sendEmptyMessageDelayed(REQUEST_STATUS, 2000);
						return;
					}
					ToastUtil.showToast(R.string.setting_wan_failed);
					modeHandler.sendEmptyMessageDelayed(REQUEST_EXIT, 500);
				}

				@Override
				public void onFailure(int errorCode) {
					modeHandler.sendEmptyMessage(REQUEST_EXIT);
				}
			});
			break;
		}
	}

	void openWirelessSettings() {
		Intent settingWirelessIntent = new Intent(this,
				SettingWirelessActivity.class);
		startActivity(settingWirelessIntent);
	}

	@Override
	public void onClick(View v) {
		// Registered only on nextButton, so every click here is a save request.
		saveWanSettings();
	}

	/**
	 * Matches the blank checks in saveWanSettings, so Next is enabled exactly when that save would
	 * get past its checks.
	 */
	private TextChanger textChangeListener = new TextChanger() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (selectedModeId == 2) {
				String valueString = staticAddrEditor.getText().toString();
				String staticMask = staticMaskEditorField.getText()
						.toString();
				String staticGate = staticGateEditor.getText()
						.toString();
				String staticPriDns = staticDnsFirstEditor
						.getText().toString();
				if (!CommonUtils.isBlank(valueString)
						&& !CommonUtils.isBlank(staticMask)
						&& !CommonUtils.isBlank(staticGate)
						&& !CommonUtils.isBlank(staticPriDns))
					nextButton.setEnabled(true);
				else
					nextButton.setEnabled(false);
			}
		}
	};

	/**
	 * Picks a row from the current focus and re-selects its mode through selectMode.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Maps focus to a row index: the first row layout gives 0, and anything else,
			// including no focus, gives 1.
			int statusId = SettingWanModeActivity.this
					.getCurrentFocus() == findViewById(R.id.setting_wan_select_first_layout) ? 0
					: 1;
			int modeId = wanModes.get(statusId).id;
			wanModes.remove(statusId);
			wanModes.add(statusId, currentMode);
			currentModeText.setText(currentMode.name);
			// currentMode is cleared because its option was already put back into slot statusId.
			// Without this, selectMode would append it a second time. Example: list [dynamic,
			// static], current PPPoE, index 1 gives list [dynamic, PPPoE], then selectMode(2)
			// makes static current.
			currentMode = null;
			selectMode(modeId);
			refreshModeLabels();
		}
	};

}
