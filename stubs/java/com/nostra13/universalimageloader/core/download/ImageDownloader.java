// Stand-in for Universal Image Loader 1.7: opens the stream of an image URI. This base reads
// any URL java.net knows (http, https, file) through URLConnection.
package com.nostra13.universalimageloader.core.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader {
	protected static final int CONNECT_TIMEOUT = 5000;
	protected static final int READ_TIMEOUT = 20000;

	public InputStream getStream(String imageUri) throws IOException {
		URLConnection conn = new URL(imageUri).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return new BufferedInputStream(conn.getInputStream(), 8192);
	}
}
