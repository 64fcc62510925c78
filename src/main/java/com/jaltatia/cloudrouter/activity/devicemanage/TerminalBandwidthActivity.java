/*
 * Screen for editing a host's upload and download limits. getIntentData reads the serialized host
 * from the intent, and initData relies on that host to fill both number-only fields. A zero limit
 * shows a not-limit label; a nonzero one shows the number with a "KB/s" unit drawable on the
 * right. The back and save listeners, the shared focus handler and the per-field text changers all
 * receive the activity. The activity exposes getLimitValue, setUnitDrawable, clearUnitDrawable and
 * refreshView to them.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.activity.basesection.BaseSectionActivity;
import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;
import com.jaltatia.cloudrouter.widget.TextEditWidget;
import com.jaltatia.cloudrouter.widget.UnitDrawable;
import com.jaltatia.cloudrouter.util.AppUtil;

/**
 * 终端带宽限制界面
 */
public class TerminalBandwidthActivity extends BaseSectionActivity {

	TextEditWidget upLimitInput;
	TextEditWidget downLimitInput;
	/**
	 * A single UnitDrawable instance is placed on both fields.
	 */
	private UnitDrawable unitPopup;
	RouterHostInfoBean host;
	private ClearEditText.FocusChangeListener focusChanger = new FocusChangeHandler(this);

	final void refreshView() {
		// Posts the refresh task to the UI thread, so it may be called from any thread.
		runOnUiThread(new RefreshViewTask(this));
	}

	String getLimitValue(TextEditWidget editText) {
		// The result defaults to "0". Blank input, text that is not a plain integer (such as a
		// label set from a string resource), or a value beyond long range all leave "0". Parsing
		// and re-printing normalizes the digits, so "0025" becomes "25".
		String value = "0";
		if (!CommonUtils.isEditTextBlank(editText.getEditTextWidget())) {
			try {
				value = Long.toString(Long.parseLong(editText.getEditText()));
			} catch (NumberFormatException e) {
			}
		}

		return value;
	}

	void setUnitDrawable(EditText editText) {
		// Padding is in pixels, between the text and the unit.
		editText.setCompoundDrawablePadding(10);

		// Compound drawables come back ordered left, top, right, bottom. Only the right slot is
		// replaced with the unit; the other three are kept.
		Drawable[] d = editText.getCompoundDrawables();
		editText.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], unitPopup,
				d[3]);
	}

	void clearUnitDrawable(EditText editText) {
		Drawable[] d = editText.getCompoundDrawables();
		// Clears only the right slot, so the unit disappears while any other drawables stay.
		editText.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], null,
				d[3]);
	}

	@Override
	protected void initLayout() {
		inflateContent(R.layout.activity_host_bandwidth_limit);
	}

	@Override
	protected void initViews(View contentView) {
		upLimitInput = (TextEditWidget) findViewById(R.id.tew_host_bandwidth_up_limit);
		downLimitInput = (TextEditWidget) findViewById(R.id.tew_host_bandwidth_down_limit);
	}

	@Override
	protected void initData() {
		setTitle(R.string.host_settings_bandwidth_limit);
		initTitleBar();
		getRightButton().setText(R.string.title_bar_save);
		unitPopup = new UnitDrawable(this);
		unitPopup.setText("KB/s");
		unitPopup.setTextColor(CommonUtils.getColor3(R.color.dark_gray));
		upLimitInput.getEditTextWidget().setInputType(InputType.TYPE_CLASS_NUMBER);
        downLimitInput.getEditTextWidget().setInputType(InputType.TYPE_CLASS_NUMBER);
        upLimitInput.getEditTextWidget().setLocationOfClear(0);
        downLimitInput.getEditTextWidget().setLocationOfClear(0);
		// A limit of 0 shows the not-limit label with no unit. For example, an up_limit of 512
		// shows "512" plus the unit.
		if (host.up_limit == 0) {
			upLimitInput.getEditTextWidget().setText(R.string.host_settings_not_limit);
		} else {
			upLimitInput.getEditTextWidget().setText(Integer.toString(host.up_limit));
			setUnitDrawable(upLimitInput.getEditTextWidget());
		}
		if (host.down_limit == 0) {
			downLimitInput.getEditTextWidget().setText(R.string.host_settings_not_limit);
		} else {
			downLimitInput.getEditTextWidget().setText(Integer.toString(host.down_limit));
			setUnitDrawable(downLimitInput.getEditTextWidget());
		}
		// Both branches install the same 6-character length filter. Each field therefore accepts
		// at most six digits (up to 999999), whatever getEthBandwidth returns.
		if (AppUtil.getEthBandwidth() == 1000) {
        	 InputFilter[] filter = new InputFilter[1];
             filter[0] = new InputFilter.LengthFilter(6);
         	upLimitInput.getEditTextWidget().setFilters(filter);
         	downLimitInput.getEditTextWidget().setFilters(filter);
         } else {
        	 InputFilter[] filter = new InputFilter[1];
             filter[0] = new InputFilter.LengthFilter(6);
         	upLimitInput.getEditTextWidget().setFilters(filter);
         	downLimitInput.getEditTextWidget().setFilters(filter);
         }
	}

	@Override
	protected void getIntentData() {
		host = (RouterHostInfoBean) getIntent().getSerializableExtra("host");
	}

	@Override
	protected void initListeners() {
		getBackButton().setOnClickListener(new BandwidthBackListener(this));
		getRightButton().setOnClickListener(new BandwidthSaveListener(this));
		// Both fields share one focus handler but get separate text changers.
		upLimitInput.getEditTextWidget().setFocusChanger(focusChanger);
		upLimitInput.getEditTextWidget().setTextChanger(new UpLimitTextChanger(this));
		downLimitInput.getEditTextWidget().setFocusChanger(focusChanger);
		downLimitInput.getEditTextWidget().setTextChanger(new DownLimitTextChanger(this));
	}

	@Override
	protected void onViewReady() {
	}
	
}
