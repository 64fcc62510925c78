/*
 * Caches bitmaps in memory under string keys and falls back to decoding files from the app's
 * external cache directory. It also tracks the keys of downloads that are in progress. One caller
 * marks a key with addDownloadURL, and other threads block in checkContainsURL until
 * removeDownloadURL drops that key and wakes them. getCloudDeviceBitmap tries the memory cache
 * first, then disk. All state is static, so every caller shares it.
 */
package com.jaltatia.cloudrouter.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltatia.cloudrouter.MainApplication;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapManager {
    private static HashSet<String> mDownloadURL = new HashSet<>();
    private static Object mDownloadURLObject = new Object();
    /**
     * Soft references let the garbage collector clear bitmaps under memory pressure, so a key can
     * stay present while its bitmap is gone.
     */
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> mImageCache = new ConcurrentHashMap<>();
    private static Object mImageCacheObject = new Object();

    public static void addDownloadURL(String str) {
        synchronized (mDownloadURLObject) {
            mDownloadURL.add(str);
        }
    }

    public static void addImageCache(String str, Bitmap bitmap) {
        synchronized (mImageCacheObject) {
            mImageCache.put(str, new SoftReference<>(bitmap));
        }
    }

    // Blocks until the given URL is no longer being downloaded.
    public static void checkContainsURL(String str) {
        synchronized (mDownloadURLObject) {
            while (mDownloadURL.contains(str)) {
                try {
                    // wait releases the monitor so removeDownloadURL can enter. The loop rechecks
                    // because notifyAll wakes the waiters for every URL, not just this one.
                    mDownloadURLObject.wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes back to waiting while the URL
                    // is still listed.
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getCloudDeviceBitmap(String str) {
        Bitmap imageCache = getImageCache(str);
        return imageCache != null ? imageCache : getImageFile(str);
    }

    public static Bitmap getImageCache(String str) {
        synchronized (mImageCacheObject) {
            if (mImageCache.containsKey(str)) {
                // Returns null if the soft reference was cleared, which getCloudDeviceBitmap
                // treats the same as a miss.
                return mImageCache.get(str).get();
            }
            return null;
        }
    }

    // Looks up a cached file whose name without extension equals the given key.
    public static Bitmap getImageFile(String str) {
        File file = null;
        for (File cacheFile : MainApplication.getAppContext().getExternalCacheDir().listFiles()) {
            String name = cacheFile.getName();
            // Compares the text before the first dot, so key "abc" matches both "abc.png" and
            // "abc.tar.gz". Names without a dot are skipped, and the first match in listFiles
            // order wins.
            if (name.indexOf(".") >= 0 && str.equals(name.substring(0, name.indexOf(".")))) {
                file = cacheFile;
                break;
            }
        }
        if (file != null) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    public static void removeDownloadURL(String str) {
        synchronized (mDownloadURLObject) {
            mDownloadURL.remove(str);
            // notifyAll, not notify, because threads waiting on different URLs share this one
            // monitor.
            mDownloadURLObject.notifyAll();
        }
    }
}
