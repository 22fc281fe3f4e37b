// Stand-in for Universal Image Loader 1.7: per-call display options, built with Builder.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
	final int stubImage;
	final int imageForEmptyUri;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final Bitmap.Config bitmapConfig;
	final BitmapDisplayer displayer;

	private DisplayImageOptions(Builder b) {
		stubImage = b.stubImage;
		imageForEmptyUri = b.imageForEmptyUri;
		cacheInMemory = b.cacheInMemory;
		cacheOnDisc = b.cacheOnDisc;
		bitmapConfig = b.bitmapConfig;
		displayer = b.displayer;
	}

	static DisplayImageOptions createSimple() {
		return new Builder().build();
	}

	public static class Builder {
		private int stubImage;
		private int imageForEmptyUri;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private BitmapDisplayer displayer;

		/** Image resource shown while the image loads. */
		public Builder showStubImage(int resId) {
			stubImage = resId;
			return this;
		}

		/** Image resource shown when the URI is null or empty. */
		public Builder showImageForEmptyUri(int resId) {
			imageForEmptyUri = resId;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			bitmapConfig = config;
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
