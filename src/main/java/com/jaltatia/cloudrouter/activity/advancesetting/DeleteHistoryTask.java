/*
 * Runs off the UI thread and sends the delete for one row, addressed by the bean's own position
 * value rather than the list index. It then posts a DeleteHistoryResult with the router's error
 * code to the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

class DeleteHistoryTask implements Runnable {
    final SpeedTestHistoryActivity activity;
    final int position;
    final ProcessDialog processDialog;

    DeleteHistoryTask(SpeedTestHistoryActivity activity, int position, ProcessDialog processDialog) {
        this.activity = activity;
        this.position = position;
        this.processDialog = processDialog;
    }

    public void run() {
        this.activity.runOnUiThread(new DeleteHistoryResult(this, RouterSettingsApi.deleteSpeedTestHistory(this.activity.historyList.get(this.position).getPosition())));
    }
}
