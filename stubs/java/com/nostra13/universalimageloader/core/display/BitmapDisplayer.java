// Stand-in for Universal Image Loader 1.7: puts a loaded bitmap into its ImageView (main thread).
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {
	/** Shows bitmap in imageView and returns the bitmap actually shown. */
	Bitmap display(Bitmap bitmap, ImageView imageView);
}
