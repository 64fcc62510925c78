/*
 * Watches focus on the new-password field; when focus leaves and the text is blank by
 * CommonUtils.isBlank, the shared warning text shows the empty-password notice. Gaining focus or
 * non-blank text changes nothing, so an earlier notice stays.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;
import com.jaltatia.cloudrouter.widget.ClearEditText;

/**
 * Leaving the new-password field empty shows that the password may not be empty.
 */
class NewPasswordFocusListener implements ClearEditText.FocusChangeListener {
    final RouterModifyAdminPasswordActivity activity;

    NewPasswordFocusListener(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checked on focus loss only, so no notice appears while the user is still typing.
        if (!hasFocus && CommonUtils.isBlank(activity.newPasswordEditor.getText().toString())) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.password_not_empty);
        }
    }
}
