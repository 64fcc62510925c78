/*
 * Inflates a label and a ClearEditText into a row, then applies styled attributes for background,
 * label text and padding. An inner listener turns the edit field's focus into the row's selected
 * state.
 */
package com.jaltatia.cloudrouter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.StyleableAttrs;

public class TextEditWidget extends RelativeLayout {

	private TextView textView;

	ClearEditText editText;

	public TextEditWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This must run before the attributes are read, because setText writes to the inflated
		// label.
		initView(context);

				
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.TextEditWidget);
		try {
			setBackgroundResource(ta.getResourceId(0, R.drawable.card_bg_selector));
			setText(ta.getString(1));
			// Attribute 2 is the fallback for all four sides and itself defaults to 20 pixels;
			// with attribute 2 at 16 and attribute 3 at 8, left padding is 8 and the other sides
			// are 16.
			int defaultPading = (int)ta.getDimension(2, 20);
			int paddingLeft = (int)ta.getDimension(3, defaultPading);
			int paddingRight = (int)ta.getDimension(4, defaultPading);
			int paddingTop = (int)ta.getDimension(5, defaultPading);
			int paddingBottom = (int)ta.getDimension(6, defaultPading);
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		} finally {
			// Recycling in finally releases the array even if reading an attribute fails.
			ta.recycle();
		}	
		
		editText.setFocusChanger(new FocusChangeListener(this));
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.widget_text_edit, this);
		
		textView = (TextView)findViewById(R.id.tv_widget_text_edit_text);
		editText = (ClearEditText)findViewById(R.id.et_widget_text_edit_edit);
	}

	public String getEditText() {
		return editText.getText().toString();
	}
	
	public ClearEditText getEditTextWidget() {
		return editText;
	}

	public void setEditText(int resId) {
		editText.setText(resId);
	}

	public void setEditText(String text) {
		editText.setText(text);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * Marks the whole row selected while its edit field has focus, so the row's background
	 * selector shows the focused look.
	 */
	private static class FocusChangeListener implements ClearEditText.FocusChangeListener {
		private final TextEditWidget widget;

		FocusChangeListener(TextEditWidget widget) {
			this.widget = widget;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			widget.setSelected(hasFocus);
		}
	}

}
