/*
 * Routes a tap on the title bar's left button through the activity's back handling, so it acts
 * like the system back key.
 */
package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.View;

class CloudTitleLeftClickListener implements View.OnClickListener {
    final CloudFileShareSettings activity;

    CloudTitleLeftClickListener(CloudFileShareSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
