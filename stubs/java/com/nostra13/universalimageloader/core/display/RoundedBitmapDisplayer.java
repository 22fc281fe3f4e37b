// Stand-in for the app's own RoundedBitmapDisplayer(Context, colorRes, borderDp) on Universal
// Image Loader 1.7: shows the bitmap cut to a circle inside a ring of the given colour resource,
// borderDp thick.
package com.nostra13.universalimageloader.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
	private final int borderColor;
	private final float borderPx;

	public RoundedBitmapDisplayer(Context context, int borderColorRes, int borderDp) {
		borderColor = context.getResources().getColor(borderColorRes);
		borderPx = borderDp * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		Bitmap rounded = circle(bitmap);
		imageView.setImageBitmap(rounded);
		return rounded;
	}

	private Bitmap circle(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		float r = size / 2f;

		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setColor(borderColor);
		canvas.drawCircle(r, r, r, ring);

		// centre crop of the source into the square
		Matrix m = new Matrix();
		m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		Paint image = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		image.setShader(shader);
		canvas.drawCircle(r, r, Math.max(0f, r - borderPx), image);
		return out;
	}
}
