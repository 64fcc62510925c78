/*
 * Lets the user edit one radio's SSID broadcast, channel, mode and bandwidth, keeping the loaded
 * settings in originalEntity and the user's edits in a copy, editedEntity. onSetupData reads both
 * from the intent extras, and onSetupViews shows the loaded values, so onSetupData has to run
 * first. Picked values come back through onActivityResult, which writes them into editedEntity and
 * refreshes the rows. isSettingsChanged compares the two copies, and applyWlanSettings sends an
 * entity through FirmwareApi.setWireless. The static tables map mode codes to names and back, and
 * each mode to its allowed bandwidth codes; CloudWlanHostSettingsOptionsItem reads them as well.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.FirmwareApi;
import com.jaltatia.cloudrouter.entity.WirelessEntity;
import com.jaltatia.cloudrouter.entity.WirelessHostEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.DoubleTextImageViewItem;
import com.jaltatia.cloudrouter.widget.SlipButton;

import java.util.HashMap;
import java.util.Map;

public class CloudWlanHostSettingsOptions extends BaseActivity2
{		
	/**
	 * Radio selector from the "wifitype" extra; the option screen reads 0 as the 2g lists and 1 as
	 * the 5g lists.
	 */
	int wifiType;
	/**
	 * Settings as loaded. They are changed here only by the channel-165 rule in onSetupViews.
	 */
	WirelessHostEntity originalEntity;
	/**
	 * Receives every pick from onActivityResult; isSettingsChanged measures it against
	 * originalEntity.
	 */
	WirelessHostEntity editedEntity;

	/**
	 * Codes 3 and 6 both display as "11n". modeCodes tells them apart with _2g and _5g keys, which
	 * the option screen appends before looking them up.
	 */
	public static Map<Integer, String> modeNames = new HashMap<Integer, String>();
	public static Map<String, Integer> modeCodes = new HashMap<String, Integer>();
	public static Map<Integer, String> bandwidthNames = new HashMap<Integer, String>();
	public static Map<Integer, int[]> bandwidthOptions = new HashMap<Integer, int[]>();
	
	SlipButton ssidSwitch;
	private DoubleTextImageViewItem channelItem;
	private DoubleTextImageViewItem modeItem;
	private DoubleTextImageViewItem bandwidthItem;

	private View.OnClickListener itemClickListener = new OptionItemClickListener(this);
	
	static
	{
		modeNames.put(0, "11b");
		modeNames.put(1, "11g");
		modeNames.put(2, "11bg mixed");
		modeNames.put(3, "11n");
		modeNames.put(4, "11bgn mixed");
		modeNames.put(5, "11a");
		modeNames.put(6, "11n");
		modeNames.put(7, "11a/n mixed");
		modeNames.put(8, "11a/n/ac mixed");
		
		modeCodes.put("11b", 0);
		modeCodes.put("11g", 1);
		modeCodes.put("11bg mixed", 2);
		modeCodes.put("11n_2g", 3);
		modeCodes.put("11bgn mixed", 4);
		modeCodes.put("11a", 5);
		modeCodes.put("11n_5g", 6);
		modeCodes.put("11a/n mixed", 7);
		modeCodes.put("11a/n/ac mixed", 8);
		
		bandwidthNames.put(0, "自动");
		bandwidthNames.put(1, "20MHz");
		bandwidthNames.put(2, "40MHz");
		bandwidthNames.put(3, "80MHz");
		
		// The first entry of each array is the bandwidth a mode change applies, e.g. mode 8 gets
		// {0, 1, 2}, so its default is 0. Modes with no entry make get return null.
		int[] bandwidth20only = {1};
		bandwidthOptions.put(0, bandwidth20only);
		bandwidthOptions.put(1, bandwidth20only);
		bandwidthOptions.put(2, bandwidth20only);
		bandwidthOptions.put(5, bandwidth20only);
		
		int[] bandwidth20_40 = {0, 1};
		bandwidthOptions.put(3, bandwidth20_40);
		bandwidthOptions.put(4, bandwidth20_40);
		bandwidthOptions.put(6, bandwidth20_40);
		bandwidthOptions.put(7, bandwidth20_40);
		
		int[] bandwidth20_auto_40 = {0, 1, 2};
		bandwidthOptions.put(8, bandwidth20_auto_40);
	}

	final void applyWlanSettings(WirelessEntity entity)
	{
		FirmwareApi.setWireless(this, true,
				CommonUtils.getStringSafe(R.string.wlan_settings_doing), entity,
				new WlanSettingsCallback(this)); 
	}
	
	final boolean isSettingsChanged()
	{
		// Only these four fields count as a change. Any other field of the entity is ignored.
		return editedEntity.ssidbrd != originalEntity.ssidbrd
				|| editedEntity.channel != originalEntity.channel
				|| editedEntity.mode != originalEntity.mode
				|| editedEntity.bandwidth != originalEntity.bandwidth;
	}
	
	@Override
	protected void onSetupContent()
	{
		this.inflateContent(R.layout.activity_cloud_wlan_host_settings_options);
	}

	@Override
	protected void onContentViewReady(View view)
	{
		ssidSwitch = (SlipButton) this
				.findViewById(R.id.slid_btn_wlan_host_settings_options_ssidbrd);
		channelItem = (DoubleTextImageViewItem) this
				.findViewById(R.id.dtiv_wlan_settings_options_channel);
		modeItem = (DoubleTextImageViewItem) this
				.findViewById(R.id.dtiv_wlan_settings_options_mode);
		bandwidthItem = (DoubleTextImageViewItem) this
				.findViewById(R.id.dtiv_wlan_settings_options_bandwidth);
	}

	@Override
	protected void onSetupViews()
	{
		setTitle(R.string.wlan_settings_options);
		showBackButton();
		getRightButton().setText(R.string.title_bar_save);
		
		// An ssidbrd of 1 turns the switch on; any other value leaves it off.
		ssidSwitch.setTurnOn(originalEntity.ssidbrd == 1);
		// Channel 0 stands for automatic selection and shows the auto string instead of a number.
		channelItem.setRightText(originalEntity.channel == 0
				? CommonUtils.getStringSafe(R.string.wlan_settings_auto)
				: Integer.toString(originalEntity.channel));
		modeItem.setRightText(modeNames.get(originalEntity.mode));
		bandwidthItem.setRightText(bandwidthNames.get(originalEntity.bandwidth));
		
		// Channel 165 pins bandwidth to code 1 and disables the row. Writing 1 into both copies
		// keeps this forced value from counting as a change in isSettingsChanged.
		if(originalEntity.channel == 165)
		{
			bandwidthItem.setRightText(bandwidthNames.get(1));
			bandwidthItem.setEnabled(false);
			originalEntity.bandwidth = 1;
			editedEntity.bandwidth = 1;
		}
		else
		{
			bandwidthItem.setEnabled(true);
		}
	}

	@Override
	protected void onSetupData()
	{
		Bundle bundle = this.getIntent().getExtras();
		wifiType = bundle.getInt("wifitype");
		originalEntity = (WirelessHostEntity) bundle.getSerializable("wifi");
		editedEntity = originalEntity.clone();
	}

	@Override
	protected void onSetupEvents()
	{
		getBackButton().setOnClickListener(new BackClickListener2(this));
		getRightButton().setOnClickListener(new SaveClickListener(this));
		ssidSwitch.setOnChangedListener(new SsidSwitchListener(this));
		
		channelItem.setOnClickListener(this.itemClickListener);
		bandwidthItem.setOnClickListener(this.itemClickListener);
		modeItem.setOnClickListener(this.itemClickListener);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result code, such as the picker being left with back, changes nothing.
		if(resultCode == RESULT_OK)
		{
			// "type" names the row that was picked. result falls back to -1 if the extra is
			// absent.
			String name = data.getStringExtra("type");
			int result = data.getIntExtra("result", -1);

			if(name.equals("mode"))
			{
				editedEntity.mode = result;
				modeItem.setRightText(modeNames.get(result));
				// A new mode resets bandwidth to the mode's first allowed option, e.g. picking 8
				// sets bandwidth 0. Picking the original mode again keeps the current bandwidth.
				if(result != originalEntity.mode)
				{
					int[] options = bandwidthOptions.get(result);
					bandwidthItem.setRightText(bandwidthNames.get(options[0]));
					editedEntity.bandwidth = options[0];
				}
			}
			else if(name.equals("channel"))
			{
				editedEntity.channel = result;
				if(result != 0)
				{
					channelItem.setRightText(Integer.toString(result));
					// Same 165 rule as in onSetupViews, but only editedEntity changes here, so
					// leaving 165 also re-enables the row.
					if(result == 165)
					{
						bandwidthItem.setRightText(bandwidthNames.get(1));
						bandwidthItem.setEnabled(false);
						editedEntity.bandwidth = 1;
					}
					else
					{
						bandwidthItem.setEnabled(true);
					}
				}
				else
				{
					channelItem.setRightText(R.string.wlan_settings_auto);
					bandwidthItem.setEnabled(true);
				}
			}
			else if(name.equals("bandwidth"))
			{
				// Bandwidth 0 shows the auto string resource rather than its bandwidthNames entry.
				if(result != 0)
				{
					bandwidthItem.setRightText(bandwidthNames.get(result));
				}
				else
				{
					bandwidthItem.setRightText(R.string.wlan_settings_auto);
				}
				editedEntity.bandwidth = result;
			}
		}
	}
}
