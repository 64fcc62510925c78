package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * A limit field that gets focus drops the "not limit" text so a number can be typed; one left
 * empty shows that text again.
 */
class FocusChangeHandler implements ClearEditText.FocusChangeListener {
    final TerminalBandwidthActivity activity;

    FocusChangeHandler(TerminalBandwidthActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText) view;
        String notLimit = activity.getString(R.string.host_settings_not_limit);
        if (hasFocus && notLimit.equals(editText.getText().toString())) {
            editText.setText("");
        } else if (!hasFocus && CommonUtils.isEditTextBlank(editText)) {
            editText.setText(notLimit);
            activity.clearUnitDrawable(editText);
        }
    }
}
