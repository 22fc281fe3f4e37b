// Stand-in for Universal Image Loader 1.7 (the old API this app was written for): loads images
// on a few background threads through the configured downloader, keeps them in a memory cache
// and a disc cache, decodes them sampled to the target size and shows them in ImageViews.
// Listener callbacks run on the main thread.
package com.nostra13.universalimageloader.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static volatile ImageLoader instance;

	private ImageLoaderConfiguration config;
	private ExecutorService executor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The load each ImageView waits for; a load no longer found here for its view was cancelled. */
	private final Map<ImageView, LoadTask> viewTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, LoadTask>());

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	protected ImageLoader() {
	}

	/** Sets the configuration; later calls are ignored. */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("configuration is null");
		}
		if (config == null) {
			config = configuration;
			executor = createExecutor(configuration);
		}
	}

	private static ExecutorService createExecutor(final ImageLoaderConfiguration c) {
		BlockingQueue<Runnable> queue;
		if (c.processingType == QueueProcessingType.LIFO) {
			queue = new LinkedBlockingDeque<Runnable>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean offer(Runnable r) {
					return offerFirst(r);
				}
			};
		} else {
			queue = new LinkedBlockingQueue<Runnable>();
		}
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "uil-" + count.incrementAndGet());
				t.setDaemon(true);
				t.setPriority(c.threadPriority);
				return t;
			}
		};
		int n = ImageLoaderConfiguration.THREAD_POOL_SIZE;
		return new ThreadPoolExecutor(n, n, 0L, TimeUnit.MILLISECONDS, queue, factory);
	}

	private void checkInit() {
		if (config == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
	}

	public DiscCacheAware getDiscCache() {
		checkInit();
		return config.discCache;
	}

	public MemoryCacheAware<String, Bitmap> getMemoryCache() {
		checkInit();
		return config.memoryCache;
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	/** Shows the image of uri in imageView; a later call for the same view cancels this one. */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		checkInit();
		if (imageView == null) {
			throw new IllegalArgumentException("imageView is null");
		}
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int w = imageView.getWidth() > 0 ? imageView.getWidth() : lp != null && lp.width > 0 ? lp.width : dm.widthPixels;
		int h = imageView.getHeight() > 0 ? imageView.getHeight() : lp != null && lp.height > 0 ? lp.height : dm.heightPixels;
		start(uri, imageView, options, listener, w, h);
	}

	/** Loads the image of uri, sampled to the screen size, and hands it to listener only. */
	public void loadImage(Context context, String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		checkInit();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		start(uri, null, options, listener, dm.widthPixels, dm.heightPixels);
	}

	/** Forgets the load pending for imageView; its listener hears onLoadingCancelled. */
	public void cancelDisplayTask(ImageView imageView) {
		viewTasks.remove(imageView);
	}

	private void start(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener, int w, int h) {
		if (options == null) {
			options = DisplayImageOptions.createSimple();
		}
		if (listener == null) {
			listener = NO_LISTENER;
		}
		if (TextUtils.isEmpty(uri)) {
			if (view != null) {
				viewTasks.remove(view);
				if (options.imageForEmptyUri != 0) {
					view.setImageResource(options.imageForEmptyUri);
				} else {
					view.setImageDrawable(null);
				}
			}
			listener.onLoadingStarted();
			listener.onLoadingComplete(null);
			return;
		}
		String key = MemoryCacheUtil.generateKey(uri, w, h);
		listener.onLoadingStarted();
		Bitmap cached = config.memoryCache.get(key);
		if (cached != null && !cached.isRecycled()) {
			log("Load image from memory cache [" + key + "]");
			if (view != null) {
				viewTasks.remove(view);
				show(cached, view, options);
			}
			listener.onLoadingComplete(cached);
			return;
		}
		LoadTask task = new LoadTask(uri, key, view, w, h, options, listener);
		if (view != null) {
			viewTasks.put(view, task);
			if (options.stubImage != 0) {
				view.setImageResource(options.stubImage);
			}
		}
		executor.execute(task);
	}

	private static void show(Bitmap bitmap, ImageView view, DisplayImageOptions options) {
		if (options.displayer != null) {
			options.displayer.display(bitmap, view);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	private void log(String message) {
		if (config.logging) {
			Log.i(TAG, message);
		}
	}

	private final class LoadTask implements Runnable {
		private final String uri;
		private final String key;
		private final ImageView view;
		private final int width;
		private final int height;
		private final DisplayImageOptions options;
		private final ImageLoadingListener listener;

		LoadTask(String uri, String key, ImageView view, int width, int height, DisplayImageOptions options, ImageLoadingListener listener) {
			this.uri = uri;
			this.key = key;
			this.view = view;
			this.width = width;
			this.height = height;
			this.options = options;
			this.listener = listener;
		}

		private boolean cancelled() {
			return view != null && viewTasks.get(view) != this;
		}

		@Override
		public void run() {
			if (cancelled()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLoadingCancelled();
					}
				});
				return;
			}
			FailReason reason = null;
			Bitmap bitmap = config.memoryCache.get(key);
			if (bitmap == null || bitmap.isRecycled()) {
				try {
					bitmap = load();
					if (bitmap == null) {
						reason = FailReason.DECODING_ERROR;
					} else if (options.cacheInMemory) {
						if (config.denyMultipleSizes) {
							MemoryCacheUtil.removeFromCache(uri, config.memoryCache);
						}
						config.memoryCache.put(key, bitmap);
					}
				} catch (IOException e) {
					log("Cannot load [" + uri + "]: " + e);
					reason = FailReason.IO_ERROR;
				} catch (OutOfMemoryError e) {
					config.memoryCache.clear();
					reason = FailReason.OUT_OF_MEMORY;
				} catch (RuntimeException e) {
					log("Cannot load [" + uri + "]: " + e);
					reason = FailReason.UNKNOWN;
				}
			}
			final Bitmap result = bitmap;
			final FailReason failReason = reason;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (cancelled()) {
						listener.onLoadingCancelled();
						return;
					}
					if (view != null) {
						viewTasks.remove(view);
					}
					if (failReason != null) {
						listener.onLoadingFailed(failReason);
					} else {
						if (view != null) {
							show(result, view, options);
						}
						listener.onLoadingComplete(result);
					}
				}
			});
		}

		private Bitmap load() throws IOException {
			File file = config.discCache.get(uri);
			if (file.length() > 0) {
				log("Load image from disc cache [" + uri + "]");
				Bitmap bitmap = decode(file, width, height, options.bitmapConfig);
				if (bitmap != null) {
					return bitmap;
				}
				file.delete();
			}
			log("Load image from network [" + uri + "]");
			File target = options.cacheOnDisc ? file : File.createTempFile("uil", null, config.context.getCacheDir());
			try {
				download(target);
				if (options.cacheOnDisc && config.discCompressFormat != null) {
					shrinkOnDisc(target);
				}
				return decode(target, width, height, options.bitmapConfig);
			} finally {
				if (!options.cacheOnDisc) {
					target.delete();
				}
			}
		}

		/** Writes the stream to a private file first, so a half-written image never shows in the cache. */
		private void download(File target) throws IOException {
			File tmp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
			InputStream in = config.downloader.getStream(uri);
			try {
				OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), 8192);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} catch (IOException e) {
				tmp.delete();
				throw e;
			} finally {
				in.close();
			}
			replace(tmp, target);
		}

		/** Images wider than the screen are kept on disc at screen width, in the configured format. */
		private void shrinkOnDisc(File file) throws IOException {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			int maxWidth = config.context.getResources().getDisplayMetrics().widthPixels;
			if (bounds.outWidth <= maxWidth || bounds.outHeight <= 0) {
				return;
			}
			int maxHeight = (int) ((long) bounds.outHeight * maxWidth / bounds.outWidth);
			Bitmap sampled = decode(file, maxWidth, Math.max(1, maxHeight), Bitmap.Config.ARGB_8888);
			if (sampled == null) {
				return;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(sampled, maxWidth, Math.max(1, maxHeight), true);
			File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp), 8192);
			boolean written;
			try {
				written = scaled.compress(config.discCompressFormat, 100, out);
			} finally {
				out.close();
				if (scaled != sampled) {
					scaled.recycle();
				}
				sampled.recycle();
			}
			if (written) {
				replace(tmp, file);
			} else {
				tmp.delete();
			}
		}
	}

	private static void replace(File from, File to) throws IOException {
		if (!from.renameTo(to)) {
			to.delete();
			if (!from.renameTo(to)) {
				from.delete();
				throw new IOException("Cannot write " + to);
			}
		}
	}

	/** Decodes file halving its size while both sides stay at least the target size. */
	private Bitmap decode(File file, int width, int height, Bitmap.Config bitmapConfig) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = bitmapConfig;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (OutOfMemoryError e) {
			// one more try at half the size, with the memory cache emptied
			config.memoryCache.clear();
			opts.inSampleSize = sample * 2;
			return BitmapFactory.decodeFile(file.getPath(), opts);
		}
	}

	private static final ImageLoadingListener NO_LISTENER = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted() {
		}

		@Override
		public void onLoadingFailed(FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled() {
		}
	};
}
