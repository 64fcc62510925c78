/*
 * Click handler for the reset password step: the checks run on the UI thread and the reset runs on
 * a pooled thread, then runOnUiThread brings the result back to show the error, or the toast and
 * the login screen.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.CloudApi;
import com.jaltatia.cloudrouter.executor.CachedThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ToastUtil;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * A password of 6 characters or more, typed the same twice, is set for the account with the
 * checked code; then the login screen opens.
 */
class ResetPasswordConfirmClickListener implements View.OnClickListener {
    final ResetCloudPasswordActivity activity;

    ResetPasswordConfirmClickListener(ResetCloudPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String password = activity.passwordInput.getText().toString();
        // Each failed check returns early, so at most one notice shows and no request is sent.
        if (CommonUtils.passwordStrength(password, 6, 10) == CommonUtils.LEVEL_INVALID) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_input_notice);
            return;
        }
        if (!password.equals(activity.passwordAgainInput.getText().toString())) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.cloud_password_not_same);
            return;
        }
        // The account and code come from activity.extras, under the same keys that
        // ResetAccountHandlerCallback puts into its intent.
        final String account = activity.extras.getString("account");
        final String code = activity.extras.getString("vericode");
        CachedThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The type is 1 when CommonUtils.isPhoneNumber accepts the account, otherwise 0.
                final int result = CloudApi.resetCloudPassword(account, password, code,
                        CommonUtils.isPhoneNumber(account) ? 1 : 0);
                // Views may only be touched on the UI thread, so the result goes back there before
                // it is shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != 0) {
                            ViewUtils.setNoticeString(activity, activity.warningText, CommonUtils.getErrorMessage(result));
                            return;
                        }
                        ToastUtil.showToast(R.string.password_modify_success);
                        Intent intent = new Intent(activity, LoginCloudActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a login screen already in the back stack
                        // and closes the activities above it; finish also closes this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
            }
        });
    }
}
