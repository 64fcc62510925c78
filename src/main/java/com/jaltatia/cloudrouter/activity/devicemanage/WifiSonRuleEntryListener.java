/*
 * Click handler that starts RuleItemsActivity on top of the WiFiSon terminal screen, using an
 * explicit intent that carries no extras.
 */
package com.jaltatia.cloudrouter.activity.devicemanage;

import android.content.Intent;
import android.view.View;

/**
 * Opens the rule management entry (time and site limits).
 */
class WifiSonRuleEntryListener implements View.OnClickListener {
    final RouterTerminalActivityWiFiSon activity;

    WifiSonRuleEntryListener(RouterTerminalActivityWiFiSon activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RuleItemsActivity.class));
    }
}
