// Stand-in for Universal Image Loader 1.7: the old four-callback listener. Every callback
// runs on the main thread.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	/** loadedImage is null when the URI was empty. */
	void onLoadingComplete(Bitmap loadedImage);

	void onLoadingCancelled();
}
