/*
 * Applies a description save on the UI thread. The bean takes the new text only after the router
 * returns 0; on failure the bean and the row stay as they were.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

class EditDescriptionResult implements Runnable {
    EditDescriptionTask task;
    int errCode;

    EditDescriptionResult(EditDescriptionTask task, int errCode) {
        this.task = task;
        this.errCode = errCode;
    }

    public void run() {
        this.task.processDialog.dismiss();
        if (this.errCode == 0) {
            this.task.bean.setDescription(this.task.description);
            ToastUtil.showToast(R.string.speed_test_history_item_dialog_saved_suc);
            // The Integer payload is passed to the adapter's bind call, so the row can be updated
            // partly instead of fully.
            this.task.activity.adapter.notifyItemChanged(this.task.position, Integer.valueOf(55));
            return;
        }
        ToastUtil.showErrorToast(R.string.speed_test_history_saved_failed);
    }
}
