/*
 * Listener for the internet time rules list: a tap opens the rule editor with the client and the
 * tapped rule's list position.
 */
package com.jaltatia.cloudrouter.activity;

import android.content.Intent;

import com.jaltatia.cloudrouter.activity.adapter.RulesListener;

/**
 * A tapped time rule opens for editing.
 */
class HostRulesListener implements RulesListener {
    final HostInternetLimitActivity activity;

    HostRulesListener(HostInternetLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRuleClick(int position) {
        Intent intent = new Intent(activity, HostInternetLimitSettingsActivity.class);
        intent.putExtra("host", activity.hostInfo);
        // The editor receives the list position, not any rule id, as its rule extra.
        intent.putExtra("rule", position);
        activity.startActivity(intent);
    }
}
