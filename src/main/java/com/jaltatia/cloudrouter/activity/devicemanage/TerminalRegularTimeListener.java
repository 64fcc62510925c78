package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

/**
 * The time and domain rules button opens the rule screens' entry.
 */
class TerminalRegularTimeListener implements View.OnClickListener {
    final RouterTerminalActivityNew activity;

    TerminalRegularTimeListener(RouterTerminalActivityNew activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RuleItemsActivity.class));
    }
}
