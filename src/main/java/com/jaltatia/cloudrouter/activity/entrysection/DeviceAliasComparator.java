/*
 * Comparator for sorting cloud device beans by alias.
 */
package com.jaltatia.cloudrouter.activity.entrysection;

import com.jaltatia.cloudrouter.bean.CloudDeviceInfoBean;

import java.util.Comparator;

/**
 * Orders devices by alias, ignoring case.
 */
class DeviceAliasComparator implements Comparator<CloudDeviceInfoBean> {
    final CloudDeviceActivity activity;

    DeviceAliasComparator(CloudDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(CloudDeviceInfoBean a, CloudDeviceInfoBean b) {
        // "alpha" sorts before "Beta" here, while plain compareTo puts "Beta" first; a null alias
        // on either side throws NullPointerException.
        return a.alias.compareToIgnoreCase(b.alias);
    }
}
