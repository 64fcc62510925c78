package com.jaltatia.cloudrouter.activity.adapter;

import android.view.View;

import com.jaltatia.cloudrouter.entity.WifiSonBean;

/**
 * Told when the connect button of a found device's row is tapped.
 */
public interface WifiSonSearchListener {
    void onConnectClick(WifiSonBean bean, int position, View convertView);
}
