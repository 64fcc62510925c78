package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * Tells that the password was changed and closes the screen.
 */
class ModifySuccessTask implements Runnable {
    final RouterModifyAdminPasswordActivity this$0;

    ModifySuccessTask(RouterModifyAdminPasswordActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        ToastUtil.showToast(R.string.action_result_right);
        this$0.finish();
    }
}
