package com.jaltatia.cloudrouter.activity.advancesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.TitleBarActivity;
import com.jaltatia.cloudrouter.bean.WirelessBandBean;
import com.jaltatia.cloudrouter.bean.WirelessBandSteeringBean;
import com.jaltatia.cloudrouter.bean.WirelessBean;
import com.jaltatia.cloudrouter.bean.WirelessHostBean;
import com.jaltatia.cloudrouter.device.RouterDevice;
import com.jaltatia.cloudrouter.util.AppUtil;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;
import com.jaltatia.cloudrouter.widget.TPCommonEditTextCombine;
import com.jaltatia.cloudrouter.widget.TextImageViewItem;
import com.jaltatia.cloudrouter.widget.WarningDialog;
import com.jaltatia.slpservicejni.RouterEntity.SlpPropertyEntity;

// Settings screen for the router host Wi-Fi bands: builds the host rows, binds band steering
// and auth/cipher state, and handles the related switches and dialogs.
public class RouterHostSettingsActivity extends TitleBarActivity {
	private boolean settingsModified = false;
	
	private WirelessBean currentWireless;
	
	private LinearLayout layout2g;
	private LinearLayout layout5g;
	private LinearLayout layout5g1;
	private LinearLayout layout5g4;
	
	private boolean bandSteeringEnabled = false;
	private boolean copyFromCurrent = false;

	
	private SlpPropertyEntity authEntity;
	private SlpPropertyEntity cipherEntity;
	
	private TextView titleView;

	
	private TPCommonEditTextCombine key5g4Edit;
	

	
	private WirelessBandBean bandBeanPrimary;
	private WirelessBandBean bandBeanSecondary;

	
	private boolean authSupported;
	private boolean authTipsShown;
	private boolean authOptionShown;
	
	private void initHostLayout(LinearLayout host, final int wifiType) {
		final RouterDevice routerDevice = MainApplication.deviceManager.getCurrentDevice();
		final SlipButton editSlidBtn = (SlipButton)host.findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
		// Only in work mode 1 is the host Wi-Fi switch hidden and the SSID broadcast switch given
		// a listener. In other modes this method changes nothing.
		if (routerDevice.getWorkMode() == 1) {
			host.findViewById(R.id.slid_btn_wlan_host_info_wifi).setVisibility(View.GONE);
			if (routerDevice.getExtendMode() != 1) {
				host.findViewById(R.id.tiv_wlan_host_info_options).setVisibility(View.GONE);
				host.findViewById(R.id.layout_wlan_host_info_options).setVisibility(View.VISIBLE);
				((TextView)host.findViewById(R.id.tv_cloud_wlan_extend_wifi_name)).setVisibility(View.VISIBLE);
				
				// Outside extend mode 1 the password field is read-only, and its right hint icon
				// is removed.
				TPCommonEditTextCombine editText = (TPCommonEditTextCombine)host.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd);
				editText.getClearEditText().setClickable(false);
				editText.getClearEditText().setEnabled(false);
				editText.getClearEditText().setFocusable(false);
				editText.getRightHintIv().setVisibility(View.GONE);
			}
			editSlidBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					copyFromCurrent = !copyFromCurrent;
					switch (wifiType) {
						case 0:
							// The switch means "hide SSID": checked stores ssidbrd 0, unchecked
							// stores 1. A wifiType outside 0 to 4 changes nothing.
							currentWireless.wlan_host_2g.ssidbrd = (checkState ? 0 : 1);
							break;
						case 1:
							currentWireless.wlan_host_5g.ssidbrd = (checkState ? 0 : 1);
							break;
						case 2:
							currentWireless.wlan_host_5g_1.ssidbrd = (checkState ? 0 : 1);
							break;
						case 3:
							currentWireless.wlan_host_5g_4.ssidbrd = (checkState ? 0 : 1);
							break;
						case 4:
							currentWireless.wlan_bs.ssidbrd = (checkState ? 0 : 1);
							break;
					}
				}
			});
		}
		
	}
	
	private void initWifiSettingsLayout(final LinearLayout wifiLayout, final int bandType, final int displayUIType) {
		final SlipButton bsSlipButton = (SlipButton)wifiLayout.findViewById(R.id.slid_btn_wlan_bs);
		final TextView bsTextView = (TextView)wifiLayout.findViewById(R.id.setting_bs_tv);
		final LinearLayout splitLayout = (LinearLayout)wifiLayout.findViewById(R.id.wlan_host_bs_info_layout);
		bsSlipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				bandSteeringEnabled = checkState;
				int tempId = 0;
				// With capability 64 the hint is the same whatever the switch state. Otherwise it
				// says whether steering is on or off.
				if (routerComm.hasCapability(64)) {
			    	tempId = R.string.setting_bs_hint_band_custom;
			    } else {
			        tempId = (!checkState) ? R.string.setting_bs_hint_title_cancel : R.string.setting_bs_hint_title;
			    }
				
				bsTextView.setText(tempId);
				// Steering on shows the single combined row and hides every per-band row.
				if (checkState) {
					showViews(new View[]{splitLayout});
					hideViews(new View[]{layout2g,layout5g,layout5g1,layout5g4});

                } else {
                	hideViews(new View[]{splitLayout});
    		    	// Steering off restores rows by band count: 2 shows 2.4G and 5G, and 4 shows
    		    	// 2.4G, 5G-1 and 5G-4. Any other count leaves all per-band rows hidden.
    		    	if (bandType == 2) {
                		showViews(new View[]{layout2g,layout5g});
                	} else if (bandType == 4) {
                		showViews(new View[]{layout2g,layout5g1,layout5g4});
                	}
                }
				refreshHostLayout(layout2g);
				refreshHostLayout(layout5g1);
				refreshHostLayout(layout5g4);
			}
		});
		
		
		final LinearLayout settingLayout = (LinearLayout)wifiLayout.findViewById(R.id.layout_wlan_host_info_settings);
		// Settings start hidden and appear when the Wi-Fi switch is turned on.
		settingLayout.setVisibility(View.GONE);
		final SlipButton wifiSlipButton = (SlipButton)wifiLayout.findViewById(R.id.slid_btn_wlan_host_info_wifi);
		wifiSlipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(final boolean isTrue) {
				if (isTrue) {
					settingLayout.setVisibility(View.VISIBLE);
				} else {
					
					// Turning off the band the phone is currently on is refused. The notice only
					// explains, and its button turns the switch back on (isTrue is false here, so
					// !isTrue is true).
					if (AppUtil.isCurrentWifiBandMatch(bandType,bandSteeringEnabled,displayUIType, bandBeanPrimary, bandBeanSecondary)) {
						final WarningDialog alertDialog = new WarningDialog(context);
						alertDialog.setTitleText(R.string.wlan_settings_not_turn_off);
						// 17 is Gravity.CENTER.
						alertDialog.setContentGravity(17);
						alertDialog.setButtonMode(1);
						alertDialog.getMiddleButton().setText(R.string.dialog_known);
						alertDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								wifiSlipButton.setTurnOn(!isTrue);
							}
						});
						alertDialog.show();
					} else {// turn off wifi
						// Any other band needs confirmation: OK turns it off and hides its
						// settings, and Cancel turns the switch back on.
						final WarningDialog alertDialog = new WarningDialog(context);
						alertDialog.setTitleText(R.string.wlan_settings_turn_off_notice_1);
						alertDialog.setContentText(R.string.wlan_settings_turn_off_notice_2);
						alertDialog.getLeftButton().setText(R.string.common_cancel);
						alertDialog.getRightButton().setText(R.string.common_ok);
						alertDialog.setButtonClickListener(new WarningDialog.WarningDialogClickListener() {

							@Override
							public void onClick(View v) {
								if (v.getId() == alertDialog.getRightButton().getId()) {
									wifiSlipButton.setTurnOn(false);
									settingLayout.setVisibility(View.GONE);
								} else if (v.getId() == alertDialog.getLeftButton().getId()) {
									wifiSlipButton.setTurnOn(true);
									
								}
								
								alertDialog.dismiss();
							}
						});
						
						alertDialog.show();
						
					}
				}
			}
		});
		// The layout tag must hold a numeric string. Values 0 to 4 select 2.4G, 5G, 5G-1, 5G-4 or
		// band steering. A missing or non-numeric tag throws here, while the layout is being set
		// up.
		final int parseInt = Integer.parseInt(wifiLayout.getTag().toString());
		
		//set auth and cipher
		final DoubleTextImageViewItem authItem = (DoubleTextImageViewItem)wifiLayout.findViewById(R.id.tiv_wlan_host_info_auth);
		authItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(RouterHostSettingsActivity.this,RouterHostSettingsAuthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("wifitype", parseInt);
					switch (parseInt) {
						case 0:
							bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
							break;
						case 1:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
							break;
						case 2:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
							break;
						case 3:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
							break;
						case 4:
							bundle.putSerializable("wifi", currentWireless.wlan_bs);
							break;
					}
					
					
					intent.putExtras(bundle);
					// The auth and cipher screens both use request code 1, so their results cannot
					// be told apart by request code alone. The "wifitype" extra carries the band
					// index.
					startActivityForResult(intent, 1);
				
				
			}
		});
		
		final DoubleTextImageViewItem cipherItem = (DoubleTextImageViewItem)wifiLayout.findViewById(R.id.tiv_wlan_host_info_cipher);
		cipherItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(RouterHostSettingsActivity.this,RouterHostSettingsCipherActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("wifitype", parseInt);
					switch (parseInt) {
						case 0:
							bundle.putSerializable("wifi", currentWireless.wlan_host_2g);
							break;
						case 1:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g);
							break;
						case 2:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_1);
							break;
						case 3:
							bundle.putSerializable("wifi", currentWireless.wlan_host_5g_4);
							break;
						case 4:
							bundle.putSerializable("wifi", currentWireless.wlan_bs);
							break;
					}
					
					
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				
				
			}
		});
		
		//set band settings
        TextImageViewItem options = ((TextImageViewItem)wifiLayout.findViewById(R.id.tiv_wlan_host_info_options));
        options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBandSteeringOptions();
			}
		});
        
        TextView wifiName= (TextView)wifiLayout.findViewById(R.id.tv_cloud_wlan_host_wifi_name);
        // An index outside 0 to 4 keeps the layout's default name.
        if(parseInt == 0){
        	wifiName.setText(R.string.wlan_settings_2g);
        }else if(parseInt == 1){
        	wifiName.setText(R.string.wlan_settings_5g);
        }else if(parseInt == 2){
        	wifiName.setText(R.string.wlan_settings_5g_1);
        }else if(parseInt == 3){
        	wifiName.setText(R.string.wlan_settings_5g_4);
        }else if(parseInt == 4){
        	wifiName.setText(R.string.wlan_settings_switch);
        }
        
        initHostLayout(wifiLayout,parseInt);
	}
	
	private void setExtendNetworkName(LinearLayout wifiLayout,String extendSSID) {
		((TextView)wifiLayout.findViewById(R.id.tv_cloud_wlan_extend_wifi_name)).setText(getString(R.string.setting_wireless_extend_network)+(CommonUtils.isBlank(extendSSID) ? "-" : extendSSID));
		// A blank extend SSID is shown as "-". The new params copy the row's current width and
		// height, then set height to 60dp converted to pixels. They are LinearLayout params, so
		// the row's parent must be a LinearLayout.
		RelativeLayout layout = (RelativeLayout)wifiLayout.findViewById(R.id.layout_cloud_wlan_host);
		LinearLayout.LayoutParams mLayoutParams =new LinearLayout.LayoutParams(layout.getLayoutParams());
		mLayoutParams.height = AppUtil.dpToPx(60.0F);
		layout.setLayoutParams(mLayoutParams);
	}
	
	private void bindBandSteering(WirelessBandSteeringBean wlanBs,LinearLayout band) {
		// set enable or not
		((SlipButton)band.findViewById(R.id.slid_btn_wlan_bs)).setTurnOn(wlanBs.bs_enable == 1);
		TextView settingTv = (TextView)band.findViewById(R.id.setting_bs_tv);
		// Hint choice matches the band steering switch listener, so binding and toggling show the
		// same text.
		int textId = R.string.setting_bs_hint_title;
		if (routerComm.hasCapability(64)) {
		    textId = R.string.setting_bs_hint_band_custom;
		} else if (wlanBs.bs_enable != 1) {
			textId = R.string.setting_bs_hint_title_cancel;
		}
		
		settingTv.setText(textId);

		
		((SlipButton)band.findViewById(R.id.slid_btn_wlan_host_info_wifi)).setTurnOn(wlanBs.wifi_enable == 1);
		LinearLayout settingLayout = (LinearLayout)band.findViewById(R.id.layout_wlan_host_info_settings);
		// show auth and cipher or auth tips
		if (authSupported) {
			// auth and cipher are indexes into the entities' display-name lists, so authEntity and
			// cipherEntity must be set before binding. A value outside its list throws
			// IndexOutOfBoundsException.
			showViews(new View[]{band.findViewById(R.id.tiv_wlan_host_info_auth),
					band.findViewById(R.id.setting_divider_line_padding_auth),
					band.findViewById(R.id.tiv_wlan_host_info_cipher),
					band.findViewById(R.id.setting_divider_line_padding_cipher)});
			((DoubleTextImageViewItem)band.findViewById(R.id.tiv_wlan_host_info_auth)).setRightText((String) authEntity.getDisplayNameList().get(wlanBs.auth));
			((DoubleTextImageViewItem)band.findViewById(R.id.tiv_wlan_host_info_cipher)).setRightText((String) cipherEntity.getDisplayNameList().get(wlanBs.cipher));
		} else if(!authTipsShown && !authOptionShown) {
			// Without auth support, and with neither tips nor options shown, the auth and cipher
			// rows are hidden entirely.
			hideViews(new View[]{band.findViewById(R.id.tiv_wlan_host_info_auth),
					band.findViewById(R.id.setting_divider_line_padding_auth),
					band.findViewById(R.id.tiv_wlan_host_info_cipher),
					band.findViewById(R.id.setting_divider_line_padding_cipher)});
		} else {
			// Otherwise only the auth row is shown and the cipher row is left as it was. Auth
			// value 3 also shows the tips line and its divider.
			showViews(new View[]{band.findViewById(R.id.tiv_wlan_host_info_auth),
					band.findViewById(R.id.setting_divider_line_padding_auth)});
			((DoubleTextImageViewItem)band.findViewById(R.id.tiv_wlan_host_info_auth)).setRightText((String) authEntity.getDisplayNameList().get(wlanBs.auth));
			if(wlanBs.auth == 3) {
				band.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
				band.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.VISIBLE);
			} else {
				band.findViewById(R.id.tv_wlan_settings_options_auth_tips).setVisibility(View.GONE);
				band.findViewById(R.id.divider_wlan_settings_options_auth_tips).setVisibility(View.GONE);
			}
		}
		
		// The settings block follows wifi_enable, matching the Wi-Fi switch. The password field
		// below is left empty when encryption is 0.
		if (wlanBs.wifi_enable == 1) {
			settingLayout.setVisibility(View.VISIBLE);
		} else {
			settingLayout.setVisibility(View.GONE);
		}
		
		
		((TPCommonEditTextCombine)band.findViewById(R.id.et_cloud_wlan_settings_ssid)).setText(wlanBs.ssid);
		((TPCommonEditTextCombine)band.findViewById(R.id.et_cloud_wlan_settings_ssid_pwd)).setText(wlanBs.encryption == 0 ? "" : wlanBs.key);
		
		bindSsidBroadcast(band,wlanBs.ssidbrd);
	}
	
}
