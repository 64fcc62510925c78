package com.jaltatia.cloudrouter.activity;

import android.view.View;

/**
 * Title-bar back: leaves the screen without a change.
 */
class ModifyPasswordBackListener implements View.OnClickListener {
    final RouterModifyAdminPasswordActivity this$0;

    ModifyPasswordBackListener(RouterModifyAdminPasswordActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.finish();
    }
}
