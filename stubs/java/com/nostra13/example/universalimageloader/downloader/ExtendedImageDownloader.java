// Stand-in for the Universal Image Loader 1.7 sample's downloader: network URLs as the base
// class does, plus "assets://path" (a file in the app's assets) and "drawable://id" (a drawable
// resource, sent on as PNG).
package com.nostra13.example.universalimageloader.downloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ExtendedImageDownloader extends ImageDownloader {
	private static final String ASSETS = "assets://";
	private static final String DRAWABLE = "drawable://";

	private final Context context;

	public ExtendedImageDownloader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public InputStream getStream(String imageUri) throws IOException {
		if (imageUri.startsWith(ASSETS)) {
			return context.getAssets().open(imageUri.substring(ASSETS.length()));
		}
		if (imageUri.startsWith(DRAWABLE)) {
			return drawableStream(Integer.parseInt(imageUri.substring(DRAWABLE.length())));
		}
		return super.getStream(imageUri);
	}

	private InputStream drawableStream(int resId) throws IOException {
		Drawable d;
		try {
			d = context.getResources().getDrawable(resId);
		} catch (RuntimeException e) {
			throw new IOException("no drawable " + resId);
		}
		Bitmap bitmap;
		if (d instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) d).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			d.draw(new Canvas(bitmap));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
