/*
 * Shows a radio list of values for one setting, where the "type" extra picks "channel", "mode" or
 * "bandwidth", and returns the chosen value to the caller. onSetupData reads the type, the current
 * value and the radio selector. onSetupViews then fills optionGroup through the matching add
 * method, checking the button whose value equals the current value. Each button's tag carries its
 * value, and every button is followed by a divider, with a different layout after the last.
 * finishWithResult sends the type, the result and the radio back with RESULT_OK, which
 * CloudWlanHostSettingsOptions.onActivityResult reads.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.util.CommonUtils;

import java.util.ArrayList;

public class CloudWlanHostSettingsOptionsItem extends BaseActivity2
{		
	private String optionType;
	private int currentValue;
	private RadioGroup optionGroup;
	private int wifiType;

	/**
	 * "type" echoes optionType so the caller knows which row the result belongs to.
	 */
	final void finishWithResult(int result)
	{
		Intent data = new Intent();
		data.putExtra("type", optionType);
		data.putExtra("result", result);
		data.putExtra("wifitype", wifiType);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The channel list comes from the module spec: wifiType 0 picks the 2g list and 1 picks the 5g
	 * list. Any other value leaves channels null.
	 */
	private void addChannelOptions()
	{
		ArrayList<String> channels = null;
		if (wifiType == 0) {
			channels = MainApplication.getModuleSpec().wireless2g_channel;
		} else if (wifiType == 1) {
			channels = MainApplication.getModuleSpec().wireless5g_channel;
		}
        
        for(int i = 0; i < channels.size(); i++)
        {
        	// A non-numeric entry keeps -1, so it is pre-checked only when currentValue is also
        	// -1, which is the default when the extra is missing.
        	int value = -1;
        	RadioButton rbtn = ViewUtils.createRadioButton(this);
        	// The tag holds the raw string. The "auto" entry gets "0" instead, matching channel
        	// code 0.
        	rbtn.setTag(channels.get(i));        	
        	
        	if(channels.get(i).compareTo("auto") != 0)
        	{
        		rbtn.setText(channels.get(i));
        		try
            	{
        			value = Integer.parseInt(channels.get(i));
            	}
            	catch(NumberFormatException nfe)
            	{
            	}
        	}
        	else
        	{
        		rbtn.setText(R.string.wlan_settings_auto);
        		value = 0;
        		rbtn.setTag("0");
        	}
        	
        	optionGroup.addView(rbtn, ViewUtils.createItemLayoutParams(context));
        	if(currentValue == value)
        	{
        		optionGroup.check(rbtn.getId());
        	}
        	
        	// A padded divider separates items; the last item gets the full-width divider.
        	if(i != channels.size() - 1)
        	{
        		optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
        	}
        	else
        	{
        		optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
        	}
        }
	}
	
	private void addModeOptions()
	{
		ArrayList<String> modes = null;
		if (wifiType == 0) {
			modes = MainApplication.getModuleSpec().wireless2g_mode;
		} else if (wifiType == 1) {
			modes = MainApplication.getModuleSpec().wireless5g_mode;
			// Walks backwards so that remove(i) does not shift entries still to be visited. It
			// drops "11a" and "11n" and renames the decoded "11an mixed" to the "11a/n mixed" key
			// that modeCodes uses. The list is changed in place.
			for (int i = modes.size() - 1; i >= 0; i--) {
				if (modes.get(i).compareTo("11a") == 0 || modes.get(i).compareTo("11n") == 0) {
					modes.remove(i);
				} else if (CommonUtils.urlDecode(modes.get(i)).compareTo("11an mixed") == 0) {
					modes.set(i, "11a/n mixed");
				}
			}
		}

        if (modes != null) {
            for(int i = 0; i < modes.size(); i++)
            {
                String mode = modes.get(i);
                RadioButton rbtn = ViewUtils.createRadioButton(this);
                // The suffix picks the right modeCodes key, e.g. "11n" on wifiType 0 becomes
                // "11n_2g", which maps to code 3.
                if (mode.compareTo("11n") == 0) {
                    if (wifiType == 0) {
                        mode += "_2g";
                    } else if (wifiType == 1) {
                        mode += "_5g";
                    }
                }
                Integer code = CloudWlanHostSettingsOptions.modeCodes.get(CommonUtils.urlDecode(mode));
                // Names not found in modeCodes fall back to code 0, so several buttons can share
                // that tag.
                if (code == null) {
                    code = 0;
                }
                rbtn.setTag(code);

                // The label uses the list entry without the suffix, URL-decoded.
                rbtn.setText(CommonUtils.urlDecode(modes.get(i)));

                optionGroup.addView(rbtn, ViewUtils.createItemLayoutParams(context));
                if(currentValue == code)
                {
                    optionGroup.check(rbtn.getId());
                }

                if(i != modes.size() - 1)
                {
                    optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
                }
                else
                {
                    optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
                }
            }
        }
	}
	
	/**
	 * The choices depend on the "mode" extra. A missing extra, or a mode with no bandwidthOptions
	 * entry, leaves the group empty.
	 */
	private void addBandwidthOptions()
	{
		int mode = getIntent().getIntExtra("mode", -1);
		if(mode != -1)
		{
			int[] options = CloudWlanHostSettingsOptions.bandwidthOptions.get(mode);
			if(options != null)
			{
				for(int i = 0; i < options.length; i++)
				{
					RadioButton rbtn = ViewUtils.createRadioButton(this);
					rbtn.setTag(options[i]);
					// Code 0 shows the auto string; other codes use their bandwidthNames text.
					if(options[i] != 0)
					{
						rbtn.setText(CloudWlanHostSettingsOptions.bandwidthNames.get(options[i]));
					}
					else
					{
						rbtn.setText(R.string.wlan_settings_auto);
					}
										
					optionGroup.addView(rbtn, ViewUtils.createItemLayoutParams(context));
					if(currentValue == options[i])
		        	{
		        		optionGroup.check(rbtn.getId());
		        	}
					
					if(i != options.length - 1)
		        	{
		        		optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
		        	}
		        	else
		        	{
		        		optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
		        	}
				}
			}
		}
	}
	
	@Override
	protected void onSetupContent()
	{
		this.inflateContent(R.layout.radio_group);
	}

	@Override
	protected void onContentViewReady(View view)
	{
		optionGroup = (RadioGroup)this.findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
	}

	@Override
	protected void onSetupViews()
	{
		showBackButton();
		hideRightButton();
		
		// A type other than these three leaves the title unset and the group empty.
		if(optionType.equals("channel"))
		{
			setTitle(R.string.wlan_settings_options_channel);
			addChannelOptions();
		}
		else if(optionType.equals("mode"))
		{
			setTitle(R.string.wlan_settings_options_mode);
			addModeOptions();
		}
		else if(optionType.equals("bandwidth"))
		{
			setTitle(R.string.wlan_settings_options_bandwidth);
			addBandwidthOptions();
		}
	}

	@Override
	protected void onSetupData()
	{
		optionType = getIntent().getStringExtra("type");
		// The extra's key is the option type itself, e.g. type "channel" reads the int extra
		// "channel".
		currentValue = getIntent().getIntExtra(optionType, -1);
		wifiType = getIntent().getIntExtra("wifitype", -1);
	}

	@Override
	protected void onSetupEvents()
	{
		getBackButton().setOnClickListener(new ItemBackClickListener(this));
		optionGroup.setOnCheckedChangeListener(new OptionCheckedListener(this));
	}
}
