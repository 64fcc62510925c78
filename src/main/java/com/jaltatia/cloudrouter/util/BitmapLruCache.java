/*
 * In-memory Volley image cache keyed by URL that evicts least recently used bitmaps once their
 * total bytes pass 4 MB.
 */
package com.jaltatia.cloudrouter.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> bitmapCache;

       public BitmapLruCache() {
		// 4 MB cache, measured in bitmap bytes
		int lruMaxSize = 4 * 1024 * 1024;
		bitmapCache = new LruCache<String, Bitmap>(lruMaxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
            	// Counts pixel bytes to match the byte limit; a 100x100 ARGB_8888 bitmap weighs
            	// 400 times 100, or 40,000.
            	return value.getRowBytes()*value.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return bitmapCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		bitmapCache.put(url, bitmap);
	}
}
