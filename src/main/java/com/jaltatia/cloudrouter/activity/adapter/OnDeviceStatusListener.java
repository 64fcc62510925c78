package com.jaltatia.cloudrouter.activity.adapter;

import java.util.HashMap;

/**
 * A tap on the status mark of a row of the cloud device list; the item is the row's map.
 */
public interface OnDeviceStatusListener {
    void onStatusClick(HashMap<String, Object> item);
}
