package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.R;
import com.jaltatia.cloudrouter.util.ToastUtil;

/**
 * UI-thread handler for a single delete. On 0 it removes the entry at the stored list index and
 * notifies the adapter. When the last record goes, it shows the empty layout and disables
 * clear-all.
 */
class DeleteHistoryResult implements Runnable {
    DeleteHistoryTask this$0;
    int val$errCode;

    DeleteHistoryResult(DeleteHistoryTask this$0, int i) {
        this.this$0 = this$0;
        this.val$errCode = i;
    }

    public void run() {
        int i;
        this.this$0.val$processDialog.dismiss();
        if (this.val$errCode == 0) {
            this.this$0.this$0.historyList.remove(this.this$0.val$position);
            this.this$0.this$0.adapter.notifyItemRemoved(this.this$0.val$position);
            this.this$0.this$0.adapter.notifyItemRangeChanged(this.this$0.val$position, this.this$0.this$0.historyList.size());
            if (this.this$0.this$0.historyList.size() == 0) {
                // 0 and 8 are View.VISIBLE and View.GONE.
                this.this$0.this$0.emptyLayout.setVisibility(0);
                this.this$0.this$0.listLayout.setVisibility(8);
                this.this$0.this$0.getRightButton().setEnabled(false);
            }
            i = R.string.speed_test_history_delete_suc;
        } else {
            i = R.string.speed_test_history_delete_failed;
        }
        ToastUtil.showErrorToast(i);
    }
}
