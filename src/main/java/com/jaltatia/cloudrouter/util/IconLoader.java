package com.jaltatia.cloudrouter.util;

import android.app.Activity;

import com.jaltatia.cloudrouter.bean.RouterHostInfoBean;

/**
 * Names the maker of a client from its MAC, through the vendor table that MacUpdateService keeps in
 * data.db; null when the table has no single match.
 */
public class IconLoader {

    private final MacNameDatabase database;

    public IconLoader(Activity activity) {
        database = new MacNameDatabase(activity);
    }

    public String vendorOf(RouterHostInfoBean host) {
        return database.getNameByMac(host.mac);
    }
}
