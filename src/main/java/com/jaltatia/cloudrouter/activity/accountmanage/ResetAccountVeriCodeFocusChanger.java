/*
 * Focus listener for the reset code field. It warns only when focus leaves the field while the
 * code is blank; gaining focus, or leaving with text entered, changes nothing, so any earlier
 * notice stays until something else hides it.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Leaving the code field empty shows the notice.
 */
class ResetAccountVeriCodeFocusChanger implements ClearEditText.FocusChangeListener {
    final CloudAccountManageResetAccountActivity activity;

    ResetAccountVeriCodeFocusChanger(CloudAccountManageResetAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && CommonUtils.isEditTextBlank(activity.veriCodeInput)) {
            ViewUtils.setNoticeResText(activity, activity.accountWarning, R.string.vericode_input_notice);
        }
    }
}
