/*
 * A tap opens the website rule settings screen with no extras, leaving the domain pick screen
 * below it to return to.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

class AddRuleClickListener implements View.OnClickListener {
    final TerminalPickDomainActivity activity;

    AddRuleClickListener(TerminalPickDomainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SiteRuleSettingActivity.class));
    }
}
