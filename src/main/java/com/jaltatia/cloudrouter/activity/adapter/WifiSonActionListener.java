package com.jaltatia.cloudrouter.activity.adapter;

import android.view.View;

import com.jaltatia.cloudrouter.entity.WifiSonBean;

/**
 * Told when the rename or the more button of a mesh device's row is tapped.
 */
public interface WifiSonActionListener {
    void onMoreClick(WifiSonBean bean, int position, View view);

    void onRenameClick(WifiSonBean bean, int position, View view);
}
