// Stand-in for Universal Image Loader 1.7's FadeInBitmapDisplayer with the app's own extra
// members (animate(View, ..), animate(ImageView, from, to, ..), bitmapDisplay(..)): alpha
// animations of the given duration.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class FadeInBitmapDisplayer implements BitmapDisplayer {
	private final int durationMillis;

	public FadeInBitmapDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	/** Sets the bitmap and fades it in. */
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		bitmapDisplay(bitmap, imageView, null);
		return bitmap;
	}

	/** Sets the bitmap and fades it in; listener (may be null) hears the animation. */
	public void bitmapDisplay(Bitmap bitmap, ImageView imageView, AnimationListener listener) {
		imageView.setImageBitmap(bitmap);
		animate(imageView, 0f, 1f, listener);
	}

	/** Fades a shown view out (the callers hide it when the animation ends). */
	public void animate(View view, AnimationListener listener) {
		start(view, 1f, 0f, listener);
	}

	public void animate(ImageView imageView, float fromAlpha, float toAlpha, AnimationListener listener) {
		start(imageView, fromAlpha, toAlpha, listener);
	}

	private void start(View view, float fromAlpha, float toAlpha, AnimationListener listener) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(durationMillis);
		anim.setInterpolator(new DecelerateInterpolator());
		if (listener != null) {
			anim.setAnimationListener(listener);
		}
		view.startAnimation(anim);
	}
}
