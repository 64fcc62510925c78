package com.jaltatia.cloudrouter.activity;

import android.content.Intent;
import android.view.View;

import com.jaltatia.cloudrouter.activity.advancesetting.RouterUpdateFwActivity;

/**
 * The update button opens the online update screen.
 */
class FirmwareUpdateClickListener implements View.OnClickListener {
    final CloudCheckFwVersionActivity this$0;

    FirmwareUpdateClickListener(CloudCheckFwVersionActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this$0.startActivity(new Intent(this$0, RouterUpdateFwActivity.class));
    }
}
