/*
 * Focus listener for the reset code field that warns when the user leaves it blank; gaining focus
 * and non-blank text do nothing, and the notice is not cleared here.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Leaving the code field empty shows the notice.
 */
class ResetVericodeFocusChanger implements ClearEditText.FocusChangeListener {
    final ResetCloudAccountActivity activity;

    ResetVericodeFocusChanger(ResetCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Blankness is judged by CommonUtils.isEditTextBlank on the activity's code field, not on
        // the view passed in.
        if (!hasFocus && CommonUtils.isEditTextBlank(activity.vericodeInput)) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.vericode_input_notice);
        }
    }
}
