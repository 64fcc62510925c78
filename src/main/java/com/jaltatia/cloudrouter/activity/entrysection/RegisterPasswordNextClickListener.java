/*
 * Click handler for the registration password step: the password is checked first, then its
 * repeat, and the activity starts the request only when both pass; each click shows at most one
 * notice.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A password of 6 characters or more, typed the same twice, starts the registration.
 */
class RegisterPasswordNextClickListener implements View.OnClickListener {
    final RegisterCloudPasswordActivity activity;

    RegisterPasswordNextClickListener(RegisterCloudPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String password = activity.passwordInput.getText().toString();
        // Strength comes first, so a weak password shows its notice even if the two fields differ.
        if (CommonUtils.passwordStrength(password, 6, 10) == CommonUtils.LEVEL_INVALID) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
        } else if (!password.equals(activity.passwordAgainInput.getText().toString())) {
            // String.equals is exact, so a stray space counts as a mismatch.
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_not_same);
        } else {
            activity.startRequest();
        }
    }
}
