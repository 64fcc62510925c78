package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.SpeedTestHistoryBean;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

/**
 * The worker side of a description edit. It sends the text with the bean's router position, not
 * the list index, then posts the error code to the UI thread. The bean itself is changed only in
 * EditDescriptionResult.
 */
class EditDescriptionTask implements Runnable {
    final String val$description;
    final SpeedTestHistoryActivity this$0;
    final SpeedTestHistoryBean val$bean;
    final int val$position;
    final ProcessDialog val$processDialog;

    EditDescriptionTask(SpeedTestHistoryActivity this$0, String str, SpeedTestHistoryBean speedTestHistoryBean, ProcessDialog processDialog, int i) {
        this.this$0 = this$0;
        this.val$description = str;
        this.val$bean = speedTestHistoryBean;
        this.val$processDialog = processDialog;
        this.val$position = i;
    }

    public void run() {
        this.this$0.runOnUiThread(new EditDescriptionResult(this, RouterSettingsApi.setSpeedTestNote(this.val$description, this.val$bean.getPosition())));
    }
}
