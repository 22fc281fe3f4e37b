// Stand-in for Universal Image Loader 1.7 (not served in the version this app was written for):
// why a load failed, as handed to ImageLoadingListener.onLoadingFailed.
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
	IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN
}
