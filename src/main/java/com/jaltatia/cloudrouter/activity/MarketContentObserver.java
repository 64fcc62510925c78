package com.jaltatia.cloudrouter.activity;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * A change of the market's app list shows the plugin's row again.
 */
class MarketContentObserver extends ContentObserver {
    final MarketAppInfoActivity activity;

    MarketContentObserver(MarketAppInfoActivity activity) {
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.refreshUi();
    }
}
