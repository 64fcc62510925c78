package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * The worker side of a single delete. The list index is kept for the UI update in
 * DeleteHistoryResult.
 */
class DeleteHistoryTask implements Runnable {
    final SpeedTestHistoryActivity this$0;
    final int val$position;
    final ProcessDialog val$processDialog;

    DeleteHistoryTask(SpeedTestHistoryActivity this$0, int i, ProcessDialog processDialog) {
        this.this$0 = this$0;
        this.val$position = i;
        this.val$processDialog = processDialog;
    }

    public void run() {
        // The bean is read from historyList on the executor thread, and its getPosition() names
        // the router record to delete.
        this.this$0.runOnUiThread(new DeleteHistoryResult(this, RouterSettingsApi.deleteSpeedTestHistory(this.this$0.historyList.get(this.val$position).getPosition())));
    }
}
