/*
 * Builds a storage object from an Android Context, reading the path of the app's private files
 * directory.
 */
package com.jaltatia.cloudrouter.storage;

import android.content.Context;

import java.util.HashMap;

public class FileStorage {
    public FileStorage(Context context) {
        new HashMap<>();
        String dirPath = context.getFilesDir().getAbsolutePath() + "/";
    }
}
