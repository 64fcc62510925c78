/*
 * On confirm, reads the three editors on the UI thread and stops with a mismatch notice when new
 * and confirmation differ; otherwise it sends old and new passwords to
 * RouterSettingsApi.changePassword on the single-thread pool. A result of 0 leads to
 * showModifySuccess, any other code to showPasswordResult with false, both called from the worker
 * thread.
 */
package com.jaltatia.cloudrouter.activity;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.executor.SingleThreadPool;
import com.jaltatia.cloudrouter.util.CommonUtils;
import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Confirm: a confirmation that differs from the new password is refused on screen; else the
 * router changes the password on a worker thread and the screen shows the result.
 */
class ModifyPasswordConfirmListener implements View.OnClickListener {
    final RouterModifyAdminPasswordActivity activity;

    ModifyPasswordConfirmListener(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Texts are copied into finals before the worker starts, so the worker reads no views.
        final String oldPassword = activity.currentPasswordEditor.getText().toString();
        final String newPassword = activity.newPasswordEditor.getText().toString();
        // The old password is not checked here; the router judges it and its code comes back as
        // result.
        if (!CommonUtils.equals(newPassword, activity.confirmPasswordEditor.getText().toString())) {
            ViewUtils.setNoticeResText(activity, activity.warningText, R.string.password_err_not_match);
            return;
        }
        // Each tap that passes the check sends its own request; nothing here blocks a second tap.
        SingleThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Blocking router call, hence off the UI thread.
                int result = RouterSettingsApi.changePassword(oldPassword, newPassword);
                if (result == 0) {
                    activity.showModifySuccess();
                } else {
                    activity.showPasswordResult(result, false);
                }
            }
        });
    }
}
