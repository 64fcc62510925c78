/*
 * Applies the router's answer to a single-row delete on the UI thread. On success the row leaves
 * the list and the adapter, and an emptied list switches the screen to the empty layout with the
 * clear-all button disabled.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.View;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

class DeleteHistoryResult implements Runnable {
    DeleteHistoryTask task;
    int errCode;

    DeleteHistoryResult(DeleteHistoryTask task, int errCode) {
        this.task = task;
        this.errCode = errCode;
    }

    public void run() {
        int i;
        this.task.processDialog.dismiss();
        if (this.errCode == 0) {
            this.task.activity.historyList.remove(this.task.position);
            this.task.activity.adapter.notifyItemRemoved(this.task.position);
            // Rebinds the rows from the removed position onward so their positions shift down by
            // one; for example, deleting row 2 of 5 makes the old row 3 rebind as row 2.
            this.task.activity.adapter.notifyItemRangeChanged(this.task.position, this.task.activity.historyList.size());
            if (this.task.activity.historyList.size() == 0) {
                this.task.activity.emptyLayout.setVisibility(View.VISIBLE);
                this.task.activity.listLayout.setVisibility(View.GONE);
                this.task.activity.getRightButton().setEnabled(false);
            }
            i = R.string.speed_test_history_delete_suc;
        } else {
            i = R.string.speed_test_history_delete_failed;
        }
        ToastUtil.showErrorToast(i);
    }
}
