package com.jaltatia.cloudrouter.activity;

import android.view.View;
import android.widget.EditText;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Shared by both limit fields: a focused field drops the "no limit" text so a number can be typed,
 * and a field left blank shows it again.
 */
class BandwidthFocusChanger implements ClearEditText.FocusChangeListener {
    final HostInfoBandwidthActivity activity;

    BandwidthFocusChanger(HostInfoBandwidthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText) view;
        String noLimit = CommonUtils.getStringSafe(R.string.host_settings_not_limit);
        if (hasFocus && editText.getText().toString().equals(noLimit)) {
            editText.setText("");
        } else if (!hasFocus && CommonUtils.isEditTextBlank(editText)) {
            editText.setText(noLimit);
        }
    }
}
