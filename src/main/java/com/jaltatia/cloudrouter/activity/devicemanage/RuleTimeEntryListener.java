/*
 * A click on the bound view closes RuleItemsActivity, returning to the screen that opened it.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class RuleTimeEntryListener implements View.OnClickListener {
    final RuleItemsActivity activity;

    RuleTimeEntryListener(RuleItemsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
