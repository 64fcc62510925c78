/*
 * A click opens SiteRuleSettingActivity, where a new website rule is typed and saved; the intent
 * carries no extras.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

class SiteRuleClickListener implements View.OnClickListener {
    final RuleItemsSiteActivity activity;

    SiteRuleClickListener(RuleItemsSiteActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SiteRuleSettingActivity.class));
    }
}
