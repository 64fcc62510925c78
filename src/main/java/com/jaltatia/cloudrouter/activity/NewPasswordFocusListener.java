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
    final RouterModifyAdminPasswordActivity this$0;

    NewPasswordFocusListener(RouterModifyAdminPasswordActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && CommonUtils.isBlank(this$0.newPasswordEditor.getText().toString())) {
            ViewUtils.setNoticeResText(this$0, this$0.warningText, R.string.password_not_empty);
        }
    }
}
