/*
 * Edits one host's upload and download bandwidth limits for the host passed in the "host" intent
 * extra. onSetupData stores that host, and onSetupViews fills two digit-only fields from its
 * up_limit and down_limit. A zero limit is shown as a "not limit" text, and any other value as the
 * number with a "KB/s" unit drawn at the right edge. The fields are capped at 7 digits when the
 * module reports a "1000F" WAN rate, and at 6 otherwise. onSetupEvents attaches back, save, focus
 * and text listeners, and the non-private helpers parse the fields, toggle the unit and post UI
 * updates.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.entity.RouterHostInfoEntity;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.TextEditWidget;
import com.jaltatia.cloudrouter.widget.UnitDrawable;

import java.util.ArrayList;

public class HostInfoBandwidthActivity extends BaseActivity2 {
    TextEditWidget upLimitWidget;
    TextEditWidget downLimitWidget;
	RouterHostInfoEntity hostInfo;
    private UnitDrawable unitDrawable;
	
	private ClearEditText.FocusChangeListener focusChanger = new BandwidthFocusChanger(this);
	
	/**
	 * Returns "0" for a blank field, for text that does not parse as a long, and for values too
	 * large for a long. Otherwise it returns the parsed number, so "007" becomes "7". A
	 * non-numeric "not limit" label therefore also comes back as "0".
	 */
	String parseLimit(TextEditWidget widget) {
        String limitValue = "0";
        if (!CommonUtils.isEditTextBlank(widget.getEditTextWidget())) {
            try {
                limitValue = Long.toString(Long.parseLong(widget.getEditText()));
            } catch (NumberFormatException nfe) {
            }
        }
        return limitValue;
    }
	
	/**
	 * Keeps the left, top and bottom drawables and puts unitDrawable in the right slot (index 2 of
	 * Android's left, top, right, bottom order), with 10 px padding. unitDrawable is created in
	 * onSetupViews, so a call made before then places null.
	 */
	final void showUnitDrawable(EditText editText) {
        editText.setCompoundDrawablePadding(10);
        Drawable[] drawables = editText.getCompoundDrawables();
        editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], unitDrawable, drawables[3]);
    }
	
	/**
	 * Clears only the right-hand slot and leaves the other three drawables as they were.
	 */
	final void hideUnitDrawable(EditText editText) {
        Drawable[] drawables = editText.getCompoundDrawables();
        editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
    }

    /**
     * A missing wan_rate list counts as not gigabit.
     */
    private boolean hasGigabitWan() {
        ArrayList<String> wanRates = MainApplication.getModuleSpec().wan_rate;
        return wanRates != null && wanRates.contains("1000F");
    }
	
	final void postUpdate() {
        // runOnUiThread makes this callable from a background thread; on the UI thread it runs at
        // once.
        runOnUiThread(new BandwidthUpdateRunnable(this));
    }

	@Override
	protected void onSetupContent() {
		inflateContent(R.layout.activity_host_bandwidth_limit);
	}

	@Override
    protected void onContentViewReady(View view) {
        upLimitWidget = (TextEditWidget) findViewById(R.id.tew_host_bandwidth_up_limit);
        downLimitWidget = (TextEditWidget) findViewById(R.id.tew_host_bandwidth_down_limit);
    }

	@Override
	protected void onSetupViews() {
		// TITLE
        setTitle(R.string.host_settings_bandwidth_limit);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        
        // One drawable instance is shared by both fields.
        unitDrawable = new UnitDrawable(this);
        unitDrawable.setText("KB/s");
        unitDrawable.setTextColor(CommonUtils.getColor3(R.color.dark_gray));

        // Digit-only input, which is why parseLimit only has to handle digits, blanks and the
        // label text.
        upLimitWidget.getEditTextWidget().setInputType(InputType.TYPE_CLASS_NUMBER);
        downLimitWidget.getEditTextWidget().setInputType(InputType.TYPE_CLASS_NUMBER);

        upLimitWidget.getEditTextWidget().setLocationOfClear(0);
        downLimitWidget.getEditTextWidget().setLocationOfClear(0);
        // A limit of 0 means unlimited, so the label is shown without a unit.
        if (hostInfo.up_limit == 0) {
            upLimitWidget.getEditTextWidget().setText(R.string.host_settings_not_limit);
        } else {
            // The limits are ints, so the Long round-trip in parseLimit never truncates a value
            // shown here.
            upLimitWidget.getEditTextWidget().setText(Integer.toString(hostInfo.up_limit));
            showUnitDrawable(upLimitWidget.getEditTextWidget());
        }
        if (hostInfo.down_limit == 0) {
            downLimitWidget.getEditTextWidget().setText(R.string.host_settings_not_limit);
        } else {
            downLimitWidget.getEditTextWidget().setText(Integer.toString(hostInfo.down_limit));
            showUnitDrawable(downLimitWidget.getEditTextWidget());
        }
        // a gigabit WAN allows one more digit in the limit fields
        if (hasGigabitWan()) {
            // 7 digits allow up to 9999999 KB/s, and 6 digits allow up to 999999. setFilters
            // replaces any filters the field already has, and both fields share one array.
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(7) };
            upLimitWidget.getEditTextWidget().setFilters(filters);
            downLimitWidget.getEditTextWidget().setFilters(filters);
        } else {
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(6) };
            upLimitWidget.getEditTextWidget().setFilters(filters);
            downLimitWidget.getEditTextWidget().setFilters(filters);
        }
	}

	@Override
	protected void onSetupFinished() {
		
	}

	@Override
	protected void onSetupData() {
		Intent intent = getIntent();
		// onSetupViews reads hostInfo.up_limit and down_limit, so the "host" extra must be present.
		hostInfo = (RouterHostInfoEntity)intent.getSerializableExtra("host");
	}

	@Override
    protected void onSetupEvents() {
        getBackButton().setOnClickListener(new BandwidthBackClickListener(this));
        
        // The save listener gets the activity so it can reach both widgets and hostInfo.
        getRightButton().setOnClickListener(new BandwidthSaveClickListener(this));

        // Both fields share one focus listener, while each field gets its own text listener.
        upLimitWidget.getEditTextWidget().setFocusChanger(focusChanger);
        upLimitWidget.getEditTextWidget().setTextChanger(new UpLimitTextChanger(this));

        downLimitWidget.getEditTextWidget().setFocusChanger(focusChanger);
        downLimitWidget.getEditTextWidget().setTextChanger(new DownLimitTextChanger(this));
    }
}
