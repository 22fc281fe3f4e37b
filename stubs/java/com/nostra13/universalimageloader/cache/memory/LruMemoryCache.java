// Stand-in for Universal Image Loader 1.7: a bitmap memory cache limited in bytes, least
// recently used entries go first.
package com.nostra13.universalimageloader.cache.memory;

import java.util.Collection;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class LruMemoryCache implements MemoryCacheAware<String, Bitmap> {
	private final LruCache<String, Bitmap> cache;

	public LruMemoryCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public boolean put(String key, Bitmap value) {
		// A null key or value gives false in this stub, unlike the library's LruMemoryCache, which
		// throws NullPointerException.
		if (key == null || value == null) {
			return false;
		}
		cache.put(key, value);
		return true;
	}

	@Override
	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	@Override
	public void remove(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	@Override
	public Collection<String> keys() {
		return cache.snapshot().keySet();
	}

	@Override
	public void clear() {
		cache.evictAll();
	}
}
