// Stand-in for Universal Image Loader 1.7: names a cache file by the MD5 of its URI (hex).
package com.nostra13.universalimageloader.cache.disc.naming;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
	@Override
	public String generate(String imageUri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(imageUri.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
