/*
 * Supplies the grid cells for a list of TrendTalk items. Each cell is inflated once, with its
 * child views cached in a holder, and is sized to half the display width minus a margin. Its
 * thumbnail is loaded by URL through the shared Universal Image Loader instance, with memory and
 * disc caching. Taps on the image go through a GestureDetector wrapping TapGestureListener, which
 * receives the listener from setOnTapListener. Every returned view is kept as a weak reference so
 * recycle() or recycleHalf() can hand it to RecycleUtils. recycle() nulls the item list, so
 * getCount() and getView() must not run after it.
 */
package kr.co.dortadex.fringej.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.TrendTalk;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.RecycleUtils;

import org.holoeverywhere.widget.TextView;

public class ThumbnailGridAdapter_TrendTalk_Pinterest<T> extends BaseAdapter {
	private List<TrendTalk> mResources;
	private LayoutInflater mInflater;
	DiscCacheAware discCache;
	private DisplayImageOptions options;
	private ImageLoader mThumbImageLoader;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private Context mContext;
	private TapGestureListener.OnTapListener mOnTapListener;
	protected static final int FADE_ANIM_TIME = 500; // 0.5 seconds
	/**
	 * Weak references to views returned by getView, oldest first. A reused convertView is added
	 * again on each bind, so the same view can appear more than once.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private static final String TAG = "ThumbnailGridAdapter_TrendTalk";

	/**
	 * 이미지 클릭시 실행 된다
	 */
	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener) {
		mOnTapListener = onTapListener;
	}

	/**
	 * Tears the adapter down. It nulls the context, cache and options, empties and drops the item
	 * list, and passes every tracked view to RecycleUtils. The tracked list is cleared and nulled
	 * only when it is non-empty, so call this only once the adapter is no longer used.
	 */
	public void recycle() {
		mDisplayWidth = 0;
		mDisplayHeight = 0;
		mContext = null;
		discCache = null;
		options = null;

		if(mResources != null) {
			mResources.clear();
			mResources = null;
		}

		RecycleUtils.recursiveRecycle(mRecycleList);
		if(mRecycleList != null && mRecycleList.size() != 0) {
			mRecycleList.clear();
			mRecycleList = null;
		}
			
	}

	/**
	 * Only cells bound after this call pick up the new size; cells already on screen keep theirs
	 * until they are rebound.
	 */
	public void setDisplaySize(int displayWidth, int displayHeight) {
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
	}

	public ThumbnailGridAdapter_TrendTalk_Pinterest(Context context, List<TrendTalk> items, int displayWidth, int displayHeight) {
		mContext = context;
		mResources = items;
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showStubImage(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();

		mThumbImageLoader = ImageLoader.getInstance();
		discCache = ImageLoader.getInstance().getDiscCache();
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public TrendTalk getItem(int position) {
		return mResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycles the oldest half of the tracked views, rounding down. For example, 7 entries gives 3
	 * recycled and removed from the front, leaving 4.
	 */
	public void recycleHalf() {
		int recycleSize = mRecycleList.size() / 2;
		
		// subList is a view backed by mRecycleList, so it is recycled before the removals below
		// change the list.
		List<WeakReference<View>> recycledReferences = mRecycleList.subList(0, recycleSize);
		RecycleUtils.recursiveRecycle(recycledReferences);
		for(int i = 0; i < recycleSize; i++){
			mRecycleList.remove(0);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(R.layout.fragment_thumbnail_grid_base, parent, false);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv_scrapped = (ImageView) view.findViewById(R.id.iv_scrapped);
			holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
			holder.iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Taps are handled by the touch listener below, so any click listener left from an earlier
		// binding is cleared.
		holder.iv_image.setOnClickListener(null);
		// A reused view would otherwise keep the position tag of the item it showed before.
		holder.iv_image.setTag(position);
		// A fresh detector on every bind, so it holds this cell's views and the listener current
		// at bind time.
		final GestureDetector tapGestureDetector = new GestureDetector(mContext,
				new TapGestureListener(holder.iv_image, holder.iv_scrapped, mOnTapListener));

		holder.iv_image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
			}
		});

		// Two columns, with a wider margin on larger screens
		int value = Math.min(mDisplayWidth, mDisplayWidth);
		int width;
		// Example: a 480 px display gives (480-15)/2 = 232 wide and 232+77 = 309 high; 720 px
		// gives (720-38)/2 = 341 wide and 341+113 = 454 high.
		if (mDisplayWidth < 720) {
			width = (value - 15) / 2;
		} else if (mDisplayWidth >= 720) {
			width = (value - 38) / 2;
		} else {
			width = (value - 23) / 2;
		}
		// Height is about 4/3 of the width, using integer division.
		int height = width + width / 3;

		// Inflating with the parent and attachToRoot false gives the root layout params from that
		// parent, so getLayoutParams() is not null here.
		view.getLayoutParams().width = width;
		view.getLayoutParams().height = height;

		TrendTalk trendTalk = mResources.get(position);
		// The options show a transparent stub while loading and for an empty URI.
		mThumbImageLoader.displayImage(trendTalk.thumb, holder.iv_image, options);

		// Added on every call, including reused views, so recycle() can reach every cell handed
		// out.
		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	/**
	 * Draws an opaque rounded rectangle and then draws the source with SRC_IN, so only source
	 * pixels inside the rounded shape remain and the corners stay transparent. pixels is the
	 * corner radius on both axes. Returns a new bitmap of the same size; the source is left
	 * untouched.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only this colour's alpha matters: SRC_IN keeps the source's colours wherever this shape
		// is opaque.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private class ViewHolder {
		public ImageView iv_image;
		public ImageView iv_loading;
		public ImageView iv_scrapped;
		public TextView tv_text;
	}
}
