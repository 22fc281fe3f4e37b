// Stand-in for Universal Image Loader 1.7: memory cache keys ("uri_WxH") and their removal.
package com.nostra13.universalimageloader.core.assist;

import java.util.ArrayList;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;

public final class MemoryCacheUtil {
	private static final String SEPARATOR = "_";

	private MemoryCacheUtil() {
	}

	public static String generateKey(String imageUri, int width, int height) {
		return imageUri + SEPARATOR + width + "x" + height;
	}

	/** Removes every size of imageUri from the cache. */
	public static void removeFromCache(String imageUri, MemoryCacheAware<String, Bitmap> memoryCache) {
		if (imageUri == null || memoryCache == null) {
			return;
		}
		String prefix = imageUri + SEPARATOR;
		for (String key : new ArrayList<String>(memoryCache.keys())) {
			if (key.startsWith(prefix)) {
				memoryCache.remove(key);
			}
		}
	}
}
