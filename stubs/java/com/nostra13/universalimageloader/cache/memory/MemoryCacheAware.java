// Stand-in for Universal Image Loader 1.7: the memory cache interface.
package com.nostra13.universalimageloader.cache.memory;

import java.util.Collection;

public interface MemoryCacheAware<K, V> {
	boolean put(K key, V value);

	V get(K key);

	void remove(K key);

	Collection<K> keys();

	void clear();
}
