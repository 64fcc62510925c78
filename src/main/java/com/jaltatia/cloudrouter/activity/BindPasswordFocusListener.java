/*
 * When the field loses focus, rates the password with CommonUtils.passwordStrength using bounds 6
 * and 10. It shows the password notice only for LEVEL_INVALID; gaining focus does nothing.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Checks the password when its field loses focus; an invalid one shows the notice.
 */
class BindPasswordFocusListener implements ClearEditText.FocusChangeListener {
    final BindCloudAccountActivity activity;

    BindPasswordFocusListener(BindCloudAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The notice is only set here, never cleared; BindPasswordTextWatcher hides it on the next
        // edit.
        if (!hasFocus && CommonUtils.passwordStrength(activity.passwordInput.getText().toString(), 6, 10)
                == CommonUtils.LEVEL_INVALID) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
        }
    }
}
