package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Tells that the password was changed and closes the screen.
 */
class ModifySuccessTask implements Runnable {
    final RouterModifyAdminPasswordActivity activity;

    ModifySuccessTask(RouterModifyAdminPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ToastUtil.showToast(R.string.action_result_right);
        activity.finish();
    }
}
