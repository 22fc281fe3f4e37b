// Stand-in for Universal Image Loader 1.7: names disc cache files after image URIs.
package com.nostra13.universalimageloader.cache.disc.naming;

public interface FileNameGenerator {
	String generate(String imageUri);
}
