// Stand-in for Universal Image Loader 1.7: the disc cache interface.
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public interface DiscCacheAware {
	/** The file that holds (or would hold) the image of this URI; it may not exist yet. */
	File get(String key);
}
