package kr.co.dortadex.fringej.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Memory-safe decoding of pictures to a target size: the file is first decoded in a sampled,
 * smaller form, then scaled to fit (FIT) or fill (CROP) the target.
 */
public class ScalingUtilities {

	/**
	 * FIT keeps the whole picture inside the target, CROP fills the target and cuts off what
	 * sticks out.
	 */
	public static enum ScalingLogic {
		FIT, CROP
	}

	private ScalingUtilities() {
	}

	/**
	 * Returns the divisor (at least 1) that brings a source size to the target: with FIT the
	 * divided size fits inside the target, with CROP it still covers it. For example 4000x3000 to
	 * 1080x1920 with FIT gives 4 (1000x750).
	 */
	public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		float ratio = ratio(srcWidth, srcHeight, dstWidth, dstHeight, scalingLogic);
		int sampleSize = (scalingLogic == ScalingLogic.FIT) ? (int) Math.ceil(ratio) : (int) ratio;
		return Math.max(1, sampleSize);
	}

	/**
	 * Decodes the file to at most dstWidth x dstHeight (FIT) or exactly that size (CROP); null if
	 * it cannot be read as a picture.
	 */
	public static Bitmap decodeFile(File file, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		return decodeScaled(null, null, file, dstWidth, dstHeight, scalingLogic);
	}

	/**
	 * Same as decodeFile, for a content:// or file:// picture.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		return decodeScaled(context, uri, null, dstWidth, dstHeight, scalingLogic);
	}

	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Source over target per side: the larger of the two ratios for FIT, the smaller for CROP.
	 */
	private static float ratio(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0)
			return 1f;
		float rw = (float) srcWidth / dstWidth;
		float rh = (float) srcHeight / dstHeight;
		return (scalingLogic == ScalingLogic.FIT) ? Math.max(rw, rh) : Math.min(rw, rh);
	}

	private static Bitmap decodeScaled(Context context, Uri uri, File file, int dstWidth,
			int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = readBounds(context, uri, file);
		if (options == null)
			return null;
		// the sampled picture stays at least as large as the target, the exact size comes after
		options.inSampleSize = Math.max(1, (int) ratio(options.outWidth, options.outHeight,
				dstWidth, dstHeight, scalingLogic));
		Bitmap sampled = decode(context, uri, file, options);
		if (sampled == null)
			return null;
		Bitmap scaled = scale(sampled, dstWidth, dstHeight, scalingLogic);
		if (scaled != sampled) {
			sampled.recycle();
		}
		return scaled;
	}

	/**
	 * FIT: shrinks to fit inside the target, never enlarges. CROP: cuts the centre to the target's
	 * aspect and scales it to the target size.
	 */
	private static Bitmap scale(Bitmap src, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (dstWidth <= 0 || dstHeight <= 0)
			return src;
		if (scalingLogic == ScalingLogic.FIT) {
			float r = ratio(w, h, dstWidth, dstHeight, ScalingLogic.FIT);
			if (r <= 1f)
				return src;
			return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w / r)),
					Math.max(1, Math.round(h / r)), true);
		}
		float r = ratio(w, h, dstWidth, dstHeight, ScalingLogic.CROP);
		int cw = Math.min(w, Math.round(dstWidth * r));
		int ch = Math.min(h, Math.round(dstHeight * r));
		Bitmap cropped = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, dstWidth, dstHeight, true);
		if (cropped != src && cropped != scaled) {
			cropped.recycle();
		}
		return scaled;
	}

	/**
	 * Reads only the picture size; null if the source is missing or not a picture.
	 */
	static BitmapFactory.Options readBounds(Context context, Uri uri, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, uri, file, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * Decodes from the file, or else from the uri through the content resolver; null on a read
	 * error.
	 */
	static Bitmap decode(Context context, Uri uri, File file, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			if (file != null) {
				in = new FileInputStream(file);
			} else if (context != null && uri != null) {
				in = context.getContentResolver().openInputStream(uri);
			}
			if (in == null)
				return null;
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Utils.Log("decode failed: " + e);
			return null;
		} catch (SecurityException e) {
			Utils.Log("decode failed: " + e);
			return null;
		} finally {
			closeSilently(in);
		}
	}
}
