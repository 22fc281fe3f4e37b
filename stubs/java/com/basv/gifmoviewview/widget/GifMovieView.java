/*
 * Stand-in for the GifMovieView widget (com.basv.gifmoviewview), which no package registry serves:
 * a View that plays an animated GIF through android.graphics.Movie. Only the members this project
 * calls are here (no styleable attributes); setMovieBytes and setMovieInputStream decode the GIF
 * themselves.
 */
package com.basv.gifmoviewview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class GifMovieView extends View {

	/** Frame time used for a GIF whose decoder reports no duration. */
	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie mMovie;
	private long mMovieStart;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie cannot be drawn on a hardware-accelerated canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** Shows the given movie from its first frame; null clears the view. */
	public void setMovie(Movie movie) {
		mMovie = movie;
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	/** Decodes a whole GIF file held in memory; data that is not a movie clears the view. */
	public void setMovieBytes(byte[] data) {
		setMovie(data == null ? null : Movie.decodeByteArray(data, 0, data.length));
	}

	/** Decodes a GIF from the stream, which the caller still owns and closes. */
	public void setMovieInputStream(InputStream is) {
		if (is != null && !is.markSupported()) {
			is = new BufferedInputStream(is, 16 * 1024);
		}
		setMovie(is == null ? null : Movie.decodeStream(is));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int movieWidth = mMovie.width() + getPaddingLeft() + getPaddingRight();
		int movieHeight = mMovie.height() + getPaddingTop() + getPaddingBottom();

		// Shrink to the largest size the parent allows, keeping the movie's aspect ratio.
		float scale = 1f;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			scale = Math.min(scale, (float) MeasureSpec.getSize(widthMeasureSpec) / movieWidth);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			scale = Math.min(scale, (float) MeasureSpec.getSize(heightMeasureSpec) / movieHeight);
		}
		setMeasuredDimension(
				resolveSize((int) (movieWidth * scale), widthMeasureSpec),
				resolveSize((int) (movieHeight * scale), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie movie = mMovie;
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = movie.duration();
		if (duration <= 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		movie.setTime((int) ((now - mMovieStart) % duration));

		// Scale to fit the content area, centred.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float scale = Math.min((float) width / movie.width(), (float) height / movie.height());
		float left = getPaddingLeft() + (width - movie.width() * scale) / 2f;
		float top = getPaddingTop() + (height - movie.height() * scale) / 2f;

		int saved = canvas.save();
		canvas.translate(left, top);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restoreToCount(saved);

		if (getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}
