package com.jaltatia.cloudrouter.activity.advancesetting;

import android.view.View;

/**
 * Shows the loaded state: the disk list, or the no-disk note when none is mounted, and the account
 * fields while the switch is on.
 */
class RefreshRunnable implements Runnable {
    final CloudFileShareSettings activity;

    RefreshRunnable(CloudFileShareSettings activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deviceAdapter.notifyDataSetChanged();
        boolean noDevice = activity.deviceList.isEmpty();
        activity.noStorageLayout.setVisibility(noDevice ? View.VISIBLE : View.GONE);
        activity.storageDeviceList.setVisibility(noDevice ? View.GONE : View.VISIBLE);
        activity.accountSettingsLayout.setVisibility(activity.openCloseSwitch.getTurnOn() ? View.VISIBLE : View.GONE);
    }
}
