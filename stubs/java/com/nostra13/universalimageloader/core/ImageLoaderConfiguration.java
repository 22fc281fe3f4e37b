// Stand-in for Universal Image Loader 1.7 with the app's own one-argument
// Builder.discCacheExtraOptions(CompressFormat): the loader's global settings.
package com.nostra13.universalimageloader.core;

import java.io.File;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.FileDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public final class ImageLoaderConfiguration {
	/**
	 * The pool size is fixed at three threads here; in Universal Image Loader the configuration
	 * Builder's threadPoolSize(int) sets it, and three is only the default.
	 */
	static final int THREAD_POOL_SIZE = 3;

	final Context context;
	final int threadPriority;
	final boolean denyMultipleSizes;
	final QueueProcessingType processingType;
	final ImageDownloader downloader;
	final MemoryCacheAware<String, Bitmap> memoryCache;
	final DiscCacheAware discCache;
	/** When set, downloaded images larger than the screen are kept on disc scaled down, in this format. */
	final Bitmap.CompressFormat discCompressFormat;
	final boolean logging;

	private ImageLoaderConfiguration(Builder b) {
		context = b.context;
		threadPriority = b.threadPriority;
		denyMultipleSizes = b.denyMultipleSizes;
		processingType = b.processingType;
		downloader = b.downloader != null ? b.downloader : new ImageDownloader();
		int size = b.memoryCacheSize > 0 ? b.memoryCacheSize : (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruMemoryCache(size);
		FileNameGenerator names = b.names != null ? b.names : new Md5FileNameGenerator();
		discCache = new FileDiscCache(new File(cacheRoot(context), "uil-images"), names);
		discCompressFormat = b.discCompressFormat;
		logging = b.logging;
	}

	private static File cacheRoot(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			File dir = context.getExternalCacheDir();
			if (dir != null) {
				return dir;
			}
		}
		return context.getCacheDir();
	}

	public static class Builder {
		private final Context context;
		private int threadPriority = Thread.NORM_PRIORITY - 1;
		private int memoryCacheSize;
		private boolean denyMultipleSizes;
		private FileNameGenerator names;
		private ImageDownloader downloader;
		private QueueProcessingType processingType = QueueProcessingType.FIFO;
		private Bitmap.CompressFormat discCompressFormat;
		private boolean logging;

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/** Priority of the loading threads, Thread.MIN_PRIORITY..Thread.MAX_PRIORITY. */
		public Builder threadPriority(int priority) {
			threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
			return this;
		}

		/** Memory cache limit in bytes. */
		public Builder memoryCacheSize(int bytes) {
			// A zero or negative value is kept as it is and later replaced by an eighth of the
			// heap limit in the constructor; Universal Image Loader instead throws
			// IllegalArgumentException for a size that is not positive.
			memoryCacheSize = bytes;
			return this;
		}

		/** Keeps one size of an image in memory: caching a new size drops the others. */
		public Builder denyCacheImageMultipleSizesInMemory() {
			denyMultipleSizes = true;
			return this;
		}

		public Builder discCacheFileNameGenerator(FileNameGenerator generator) {
			names = generator;
			return this;
		}

		public Builder imageDownloader(ImageDownloader imageDownloader) {
			downloader = imageDownloader;
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			processingType = type;
			return this;
		}

		/** Images larger than the screen are stored on disc scaled to it, in this format. */
		public Builder discCacheExtraOptions(Bitmap.CompressFormat format) {
			discCompressFormat = format;
			return this;
		}

		public Builder enableLogging() {
			logging = true;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
