/*
 * Runnable that applies a fixed enabled state, chosen when it is built, to one button through
 * ViewUtils.setEnabledRecursive, so the change can be posted for later.
 */
package com.jaltatia.cloudrouter.activity.accountmanage;

import android.widget.Button;

import com.jaltatia.cloudrouter.util.ViewUtils;

/**
 * Enables the given button when isEditing is true, disables it otherwise.
 */
class RegisterAccountVeriCodeButtonRunnable implements Runnable {
    final CloudAccountManageRegisteAccountActivity activity;
    final Button button;
    final boolean isEditing;

    RegisterAccountVeriCodeButtonRunnable(CloudAccountManageRegisteAccountActivity activity, Button button,
            boolean isEditing) {
        this.activity = activity;
        this.button = button;
        this.isEditing = isEditing;
    }

    @Override
    public void run() {
        // This changes a view, so it has to run on the UI thread.
        ViewUtils.setEnabledRecursive(button, isEditing);
    }
}
