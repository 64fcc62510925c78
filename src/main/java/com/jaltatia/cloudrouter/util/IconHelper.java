package com.jaltatia.cloudrouter.util;

import android.content.Context;

import java.util.Locale;

/**
 * Device icons of clients: the maker of a MAC prefix (the vendor table in data.db that
 * MacUpdateService keeps) picks the drawable "<maker>_<size>"; 0 (no image) where the table knows
 * no single maker or the app holds no icon for it.
 */
public class IconHelper {

    private final Context context;
    private final MacNameDatabase database;

    public IconHelper(Context context) {
        this.context = context;
        database = new MacNameDatabase(context);
    }

    public int getIconRes(String macPrefix, int size) {
        String maker = database.getNameByMac(macPrefix);
        if (maker == null) {
            return 0;
        }
        String name = maker.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_") + "_" + size;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
