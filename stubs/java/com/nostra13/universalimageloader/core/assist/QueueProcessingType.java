// Stand-in for Universal Image Loader 1.7: order in which queued loads run.
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
	FIFO, LIFO
}
