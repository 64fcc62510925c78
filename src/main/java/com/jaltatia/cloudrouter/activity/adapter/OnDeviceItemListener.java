package com.jaltatia.cloudrouter.activity.adapter;

import java.util.HashMap;

/**
 * A tap on a row of the cloud device list; the item is the row's map.
 */
public interface OnDeviceItemListener {
    void onItemClick(HashMap<String, Object> item);
}
