package com.jaltatia.cloudrouter.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * A Volley image cache whose bound is counted in bitmap bytes, not entries.
 */
public class BitmapLruCache implements ImageLoader.ImageCache {

	private a.e.e_2<String, Bitmap> bitmapCache;

       public BitmapLruCache() {
		// 4 MB cache, measured in bitmap bytes
		int lruMaxSize = 4 * 1024 * 1024;
		bitmapCache = new a.e.e_2<String, Bitmap>(lruMaxSize) {
			@Override
			protected int b(String key, Bitmap value) {
            	// Entry cost in bytes; e.g. a 100×100 ARGB_8888 bitmap costs 400 × 100 = 40,000 of
            	// the 4,194,304 allowed.
            	return value.getRowBytes()*value.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return bitmapCache.b(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		bitmapCache.a(url, bitmap);
	}
}
