/*
 * A click on the bound view closes RuleItemsSiteActivity and returns to the screen that opened it.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.view.View;

class SiteAddListener implements View.OnClickListener {
    final RuleItemsSiteActivity activity;

    SiteAddListener(RuleItemsSiteActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
