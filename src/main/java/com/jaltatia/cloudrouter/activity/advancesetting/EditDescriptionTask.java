/*
 * Runs off the UI thread and sends the new note for one history entry, identified by the bean's
 * position value. The bean itself is kept, so the result can update it without looking it up by
 * index again. The error code goes to an EditDescriptionResult on the UI thread.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import com.jaltatia.cloudrouter.api.RouterSettingsApi;
import com.jaltatia.cloudrouter.bean.SpeedTestHistoryBean;
import com.jaltatia.cloudrouter.widget.ProcessDialog;

class EditDescriptionTask implements Runnable {
    final String description;
    final SpeedTestHistoryActivity activity;
    final SpeedTestHistoryBean bean;
    final int position;
    final ProcessDialog processDialog;

    EditDescriptionTask(SpeedTestHistoryActivity activity, String description, SpeedTestHistoryBean bean, ProcessDialog processDialog, int position) {
        this.activity = activity;
        this.description = description;
        this.bean = bean;
        this.processDialog = processDialog;
        this.position = position;
    }

    public void run() {
        this.activity.runOnUiThread(new EditDescriptionResult(this, RouterSettingsApi.setSpeedTestNote(this.description, this.bean.getPosition())));
    }
}
