package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

/**
 * Shows the cached account on the account row: a bound router shows its account (tag 1, which
 * opens account management with that name); an unbound one says so (tag 3, which offers
 * binding).
 */
class RefreshAccountRunnable implements Runnable {
    final AdvancedSettingsActivity activity;

    RefreshAccountRunnable(AdvancedSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String account = MainApplication.getAccountInfo();
        if (account == null) {
            return;
        }
        if (account.length() > 0) {
            activity.accountItem.setRightText(account);
            activity.accountItem.setTag(1);
        } else {
            activity.accountItem.setRightText(R.string.advanced_settings_unbind_account);
            activity.accountItem.setTag(3);
        }
    }
}
