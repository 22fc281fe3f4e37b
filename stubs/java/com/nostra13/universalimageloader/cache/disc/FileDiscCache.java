// Stand-in for Universal Image Loader 1.7: an unlimited disc cache, one file per URI in one
// directory, named by a FileNameGenerator.
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class FileDiscCache implements DiscCacheAware {
	private final File dir;
	private final FileNameGenerator names;

	public FileDiscCache(File dir, FileNameGenerator names) {
		this.dir = dir;
		this.names = names;
	}

	@Override
	public File get(String key) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, names.generate(key));
	}
}
