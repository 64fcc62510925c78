package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.MainApplication;
import com.jaltatia.cloudrouter.R;

/**
 * Shows the cached account on the account row: a bound router shows its account (tag 1, which
 * opens account management with that name); an unbound one says so (tag 3, which offers
 * binding).
 */
class RefreshAccountRunnable implements Runnable {
    final AdvancedSettingsActivity this$0;

    RefreshAccountRunnable(AdvancedSettingsActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        String account = MainApplication.getAccountInfo();
        if (account == null) {
            return;
        }
        if (account.length() > 0) {
            this$0.accountItem.setRightText(account);
            this$0.accountItem.setTag(1);
        } else {
            this$0.accountItem.setRightText(R.string.advanced_settings_unbind_account);
            this$0.accountItem.setTag(3);
        }
    }
}
