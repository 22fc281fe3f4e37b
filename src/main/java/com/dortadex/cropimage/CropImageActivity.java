package com.dortadex.cropimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;

/**
 * Crop screen for request 2 (Photo_DialogFragment.CROP_FROM_CAMERA). Extra "file" names the slot
 * file; the user moves and resizes a frame over the image, and Save overwrites that file with the
 * framed part as a JPEG and returns RESULT_OK. Cancel or back returns RESULT_CANCELED and leaves
 * the file alone.
 * <p>
 * Other extras: "profile_aspectx"/"profile_aspecty" fix the frame's ratio (none given: free
 * frame), "profile_minwidth"/"profile_minheight" are the smallest frame in image pixels,
 * "profile_maxoutputx"/"profile_maxoutputy" bound the written image (none given: no bound). With
 * "circleCrop" the frame shows a circle, but the written image is the square; callers round it.
 * "original_click" is always false at the callers and is not read.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "CropImageActivity";
	/** Longest side of the image decoded for the written crop. */
	private static final int MAX_DECODE_SIDE = 2048;
	private static final int JPEG_QUALITY = 90;

	private String mPath;
	private int mImageWidth, mImageHeight;
	private int mMaxOutputX, mMaxOutputY;
	private CropView mCropView;
	private Button mSave, mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		mPath = getFilePath(in.getStringExtra("file"));

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		if (mPath != null) {
			BitmapFactory.decodeFile(mPath, opts);
		}
		mImageWidth = opts.outWidth;
		mImageHeight = opts.outHeight;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap shown = mImageWidth > 0 && mImageHeight > 0
				? decode(Math.max(dm.widthPixels, dm.heightPixels)) : null;
		if (shown == null) {
			Log.e(TAG, "cannot read " + mPath);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mMaxOutputX = in.getIntExtra("profile_maxoutputx", 0);
		mMaxOutputY = in.getIntExtra("profile_maxoutputy", 0);

		mCropView = new CropView(this, shown, (float) mImageWidth / shown.getWidth(),
				in.getIntExtra("profile_aspectx", 0), in.getIntExtra("profile_aspecty", 0),
				in.getIntExtra("profile_minwidth", 0), in.getIntExtra("profile_minheight", 0),
				in.getBooleanExtra("circleCrop", false));

		mCancel = new Button(this);
		mCancel.setText(android.R.string.cancel);
		mCancel.setOnClickListener(this);
		mSave = new Button(this);
		mSave.setText(android.R.string.ok);
		mSave.setOnClickListener(this);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(mCancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mSave, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(mCropView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** The slot names the callers put in "file", mapped to the picker's temp files. */
	private static String getFilePath(String file) {
		if ("profile".equals(file)) {
			return Photo_DialogFragment.OUT_PROFILE_FILEPATH;
		} else if ("posting_normal".equals(file)) {
			return Photo_DialogFragment.OUT_POSTING_BASIC_FILEPATH;
		} else if ("posting_a".equals(file)) {
			return Photo_DialogFragment.OUT_POSTING_A_FILEPATH;
		} else if ("posting_b".equals(file)) {
			return Photo_DialogFragment.OUT_POSTING_B_FILEPATH;
		} else if ("posting_c".equals(file)) {
			return Photo_DialogFragment.OUT_POSTING_C_FILEPATH;
		} else if ("posting_d".equals(file)) {
			return Photo_DialogFragment.OUT_POSTING_D_FILEPATH;
		}
		return null;
	}

	/**
	 * Decodes mPath with the smallest power-of-two sample that keeps both sides within maxSide,
	 * doubling it while memory runs out. Null when the file cannot be decoded.
	 */
	private Bitmap decode(int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (Math.max(mImageWidth, mImageHeight) / opts.inSampleSize > maxSide) {
			opts.inSampleSize *= 2;
		}
		while (opts.inSampleSize <= 64) {
			try {
				return BitmapFactory.decodeFile(mPath, opts);
			} catch (OutOfMemoryError e) {
				opts.inSampleSize *= 2;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == mSave && save(mCropView.getCropInImage())) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Crops the file at mPath to r (image pixels), bounds it by the max output, writes it back. */
	private boolean save(RectF r) {
		Bitmap src = decode(MAX_DECODE_SIDE);
		if (src == null) {
			return false;
		}
		float f = (float) src.getWidth() / mImageWidth;
		int x = Math.max(0, Math.round(r.left * f));
		int y = Math.max(0, Math.round(r.top * f));
		int w = Math.max(1, Math.min(Math.round(r.width() * f), src.getWidth() - x));
		int h = Math.max(1, Math.min(Math.round(r.height() * f), src.getHeight() - y));
		float scale = 1f;
		if (mMaxOutputX > 0 && w > mMaxOutputX) {
			scale = (float) mMaxOutputX / w;
		}
		if (mMaxOutputY > 0 && h * scale > mMaxOutputY) {
			scale = (float) mMaxOutputY / h;
		}
		FileOutputStream out = null;
		Bitmap cropped = null;
		try {
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			cropped = Bitmap.createBitmap(src, x, y, w, h, m, true);
			out = new FileOutputStream(mPath);
			return cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (Exception e) {
			Log.e(TAG, "save: " + e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "save: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (cropped != null && cropped != src) {
				cropped.recycle();
			}
			src.recycle();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCropView != null) {
			mCropView.mBitmap.recycle();
		}
	}

	/**
	 * The image fitted into the view with a frame over it. The frame is kept in bitmap pixels;
	 * dragging inside it moves it, dragging near a corner resizes it against the opposite corner.
	 */
	private static class CropView extends View {
		private final Bitmap mBitmap;
		/** Original image pixels per bitmap pixel. */
		private final float mImageScale;
		private final int mAspectX, mAspectY;
		private final float mMinW, mMinH;
		private final boolean mCircle;
		private final RectF mCrop = new RectF();
		private final Matrix mMatrix = new Matrix();
		private final Paint mShade = new Paint(), mLine = new Paint(), mHandle = new Paint();
		private final float mDensity;
		private float mViewScale = 1f, mOffsetX, mOffsetY;
		/** 0 none, 1 move, 2 resize. */
		private int mMode;
		private float mLastX, mLastY, mAnchorX, mAnchorY;
		private boolean mRight, mBottom;

		CropView(Context context, Bitmap bitmap, float imageScale, int aspectX, int aspectY,
				int minWidth, int minHeight, boolean circle) {
			super(context);
			mBitmap = bitmap;
			mImageScale = imageScale;
			boolean fixed = aspectX > 0 && aspectY > 0;
			mAspectX = fixed ? aspectX : 0;
			mAspectY = fixed ? aspectY : 0;
			mCircle = circle;
			float bw = bitmap.getWidth(), bh = bitmap.getHeight();
			float minW = Math.min(minWidth / imageScale, bw);
			float minH = Math.min(minHeight / imageScale, bh);
			if (fixed) {
				// The largest frame of the ratio that fits, centred; the minimum keeps the ratio.
				float kFit = Math.min(bw / mAspectX, bh / mAspectY);
				float kMin = Math.min(Math.max(minW / mAspectX, minH / mAspectY), kFit);
				mMinW = kMin * mAspectX;
				mMinH = kMin * mAspectY;
				float w = kFit * mAspectX, h = kFit * mAspectY;
				mCrop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
			} else {
				mMinW = minW;
				mMinH = minH;
				mCrop.set(0, 0, bw, bh);
			}
			mDensity = context.getResources().getDisplayMetrics().density;
			mShade.setColor(0x99000000);
			mLine.setColor(Color.WHITE);
			mLine.setStyle(Paint.Style.STROKE);
			mLine.setStrokeWidth(2 * mDensity);
			mLine.setAntiAlias(true);
			mHandle.setColor(Color.WHITE);
		}

		/** The frame in original image pixels. */
		RectF getCropInImage() {
			return new RectF(mCrop.left * mImageScale, mCrop.top * mImageScale,
					mCrop.right * mImageScale, mCrop.bottom * mImageScale);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			mViewScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			mOffsetX = (w - mBitmap.getWidth() * mViewScale) / 2;
			mOffsetY = (h - mBitmap.getHeight() * mViewScale) / 2;
			mMatrix.setScale(mViewScale, mViewScale);
			mMatrix.postTranslate(mOffsetX, mOffsetY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
			float l = mOffsetX + mCrop.left * mViewScale, t = mOffsetY + mCrop.top * mViewScale;
			float r = mOffsetX + mCrop.right * mViewScale, b = mOffsetY + mCrop.bottom * mViewScale;
			float il = mOffsetX, it = mOffsetY;
			float ir = mOffsetX + mBitmap.getWidth() * mViewScale;
			float ib = mOffsetY + mBitmap.getHeight() * mViewScale;
			canvas.drawRect(il, it, ir, t, mShade);
			canvas.drawRect(il, b, ir, ib, mShade);
			canvas.drawRect(il, t, l, b, mShade);
			canvas.drawRect(r, t, ir, b, mShade);
			canvas.drawRect(l, t, r, b, mLine);
			if (mCircle) {
				canvas.drawOval(new RectF(l, t, r, b), mLine);
			}
			float hs = 4 * mDensity;
			canvas.drawRect(l - hs, t - hs, l + hs, t + hs, mHandle);
			canvas.drawRect(r - hs, t - hs, r + hs, t + hs, mHandle);
			canvas.drawRect(l - hs, b - hs, l + hs, b + hs, mHandle);
			canvas.drawRect(r - hs, b - hs, r + hs, b + hs, mHandle);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touch point in bitmap pixels.
			float x = (event.getX() - mOffsetX) / mViewScale;
			float y = (event.getY() - mOffsetY) / mViewScale;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float slop = 24 * mDensity / mViewScale;
				mRight = Math.abs(x - mCrop.right) < Math.abs(x - mCrop.left);
				mBottom = Math.abs(y - mCrop.bottom) < Math.abs(y - mCrop.top);
				float cx = mRight ? mCrop.right : mCrop.left;
				float cy = mBottom ? mCrop.bottom : mCrop.top;
				if (Math.abs(x - cx) < slop && Math.abs(y - cy) < slop) {
					mMode = 2;
					mAnchorX = mRight ? mCrop.left : mCrop.right;
					mAnchorY = mBottom ? mCrop.top : mCrop.bottom;
				} else if (mCrop.contains(x, y)) {
					mMode = 1;
				} else {
					mMode = 0;
					return false;
				}
				mLastX = x;
				mLastY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mMode == 1) {
					float dx = clamp(x - mLastX, -mCrop.left, mBitmap.getWidth() - mCrop.right);
					float dy = clamp(y - mLastY, -mCrop.top, mBitmap.getHeight() - mCrop.bottom);
					mCrop.offset(dx, dy);
					mLastX = x;
					mLastY = y;
					invalidate();
				} else if (mMode == 2) {
					resize(x, y);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMode = 0;
				return true;
			}
			return false;
		}

		/** Moves the dragged corner to (x, y), keeping the anchor, ratio, minimum and bounds. */
		private void resize(float x, float y) {
			float availW = mRight ? mBitmap.getWidth() - mAnchorX : mAnchorX;
			float availH = mBottom ? mBitmap.getHeight() - mAnchorY : mAnchorY;
			float w = mRight ? x - mAnchorX : mAnchorX - x;
			float h = mBottom ? y - mAnchorY : mAnchorY - y;
			if (mAspectX > 0) {
				float k = Math.max(w / mAspectX, h / mAspectY);
				k = Math.max(k, mMinW / mAspectX);
				k = Math.min(k, Math.min(availW / mAspectX, availH / mAspectY));
				w = k * mAspectX;
				h = k * mAspectY;
			} else {
				w = clamp(w, mMinW, availW);
				h = clamp(h, mMinH, availH);
			}
			mCrop.left = mRight ? mAnchorX : mAnchorX - w;
			mCrop.right = mRight ? mAnchorX + w : mAnchorX;
			mCrop.top = mBottom ? mAnchorY : mAnchorY - h;
			mCrop.bottom = mBottom ? mAnchorY + h : mAnchorY;
		}

		private static float clamp(float v, float min, float max) {
			return v < min ? min : (v > max ? max : v);
		}
	}
}
