package kr.co.dortadex.fringej.util;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Sampled decoding of picked or shot pictures without a target size: the picture is divided by a
 * power of two until both sides are at most MAX_SIDE, and by more while memory runs out. Returns
 * null instead of throwing.
 */
public class DeCodeUtils {

	private static final int MAX_SIDE = 1024;
	private static final int MAX_TRIES = 4;

	private DeCodeUtils() {
	}

	public static Bitmap decodeUri(Context context, Uri uri) {
		return decodeSampled(context, uri, null);
	}

	public static Bitmap decodeFile(File file) {
		return decodeSampled(null, null, file);
	}

	private static Bitmap decodeSampled(Context context, Uri uri, File file) {
		BitmapFactory.Options options = ScalingUtilities.readBounds(context, uri, file);
		if (options == null)
			return null;
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		for (int tries = 0; tries < MAX_TRIES; tries++, sampleSize *= 2) {
			options.inSampleSize = sampleSize;
			try {
				return ScalingUtilities.decode(context, uri, file, options);
			} catch (OutOfMemoryError e) {
				Utils.Log("decode out of memory at sample size " + sampleSize);
			}
		}
		return null;
	}
}
