/*
 * Orders cloud devices by alias without regard to case, so "alpha" comes before "Beta". The
 * activity field is never read by compare.
 */
package com.jaltatia.cloudrouter.activity;

import com.jaltatia.cloudrouter.entity.CloudDeviceInfoEntity;

import java.util.Comparator;

/**
 * Orders devices by alias, ignoring case.
 */
class DeviceAliasComparator implements Comparator<CloudDeviceInfoEntity> {
    final CloudBindDeviceListViewActivity activity;

    DeviceAliasComparator(CloudBindDeviceListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(CloudDeviceInfoEntity a, CloudDeviceInfoEntity b) {
        // A null alias on either side throws NullPointerException.
        return a.alias.compareToIgnoreCase(b.alias);
    }
}
