package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.row.YourCard_ViewHolder;
import kr.co.dortadex.fringej.model.CommunityDataForm;
import kr.co.dortadex.fringej.model.Interview;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.TrendTalk;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.RecycleUtils;
import kr.co.dortadex.fringej.widget.TextViewAritaM;

/**
 * Grid adapter that shows each item's thumbnail in a two-column cell, with the "scrapped" marker
 * and the loading indicator. Taps and double taps go to the OnTapListener with the position.
 * T is one of the list models that carry thumb and scrapped (Street, Interview, TrendTalk and the
 * CommunityDataForm kinds); the _Market, _MyCoordi and _TrendTalk adapters only add to this.
 */
public class ThumbnailGridAdapter<T> extends BaseAdapter {
	protected static final int FADE_ANIM_TIME = 500; // 0.5 seconds

	protected Context mContext;
	private List<T> mResources;
	private LayoutInflater mInflater;
	private DiscCacheAware discCache;
	private DisplayImageOptions options;
	private ImageLoader mThumbImageLoader;
	private int mDisplayWidth;
	private TapGestureListener.OnTapListener mOnTapListener;
	private boolean isImageCrop = true;
	private boolean isBestBorderColorChange;
	/** Every view handed out by getView, so recycle can release them without keeping them alive. */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	public ThumbnailGridAdapter(Context context, List<T> items, int displayWidth, int displayHeight) {
		mContext = context;
		mResources = items;
		mDisplayWidth = displayWidth;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		mThumbImageLoader = ImageLoader.getInstance();
		discCache = mThumbImageLoader.getDiscCache();
	}

	/**
	 * 이미지 클릭시 실행 된다
	 */
	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener) {
		mOnTapListener = onTapListener;
	}

	/** true (the default) fills the cell and crops, false shows the whole thumbnail. */
	public void setImageCrop(boolean crop) {
		isImageCrop = crop;
	}

	/** The name GridFragment_Interview calls setImageCrop by. */
	public void setImageScrop(boolean crop) {
		setImageCrop(crop);
	}

	/** Frames every thumbnail in the "powered" colour (the best-dresser grid). */
	public void setBestBorderColorChange(boolean change) {
		isBestBorderColorChange = change;
	}

	/**
	 * Releases the views handed out and drops the list. The list is the shared one the grid and
	 * the detail pages read, so it is not cleared. Call it only once the adapter is detached.
	 */
	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
		mRecycleList.clear();
		mResources = null;
		mContext = null;
	}

	/** Cells are sized from the width only. */
	public void setDisplaySize(int displayWidth, int displayHeight) {
		mDisplayWidth = displayWidth;
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public T getItem(int position) {
		return mResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The cell layout; its ids are those of fragment_thumbnail_grid_base. */
	protected int getRowLayout() {
		return R.layout.fragment_thumbnail_grid_base;
	}

	/** Fills what a subclass's own cell layout adds. */
	protected void bindExtra(View view, YourCard_ViewHolder holder, T item) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		YourCard_ViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(getRowLayout(), parent, false);
			holder = new YourCard_ViewHolder();
			holder.touchRelativeLayout = (RelativeLayout) view.findViewById(R.id.touchRelativeLayout);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.iv_scrapped = (ImageView) view.findViewById(R.id.iv_scrapped);
			holder.iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
			holder.iv_scrap_jmarker = (ImageView) view.findViewById(R.id.iv_scrap_jmarker);
			holder.tv_amount = (TextViewAritaM) view.findViewById(R.id.tv_amount);
			view.setTag(holder);
		} else {
			holder = (YourCard_ViewHolder) view.getTag();
		}
		holder.iv_image.setScaleType(isImageCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		if (isBestBorderColorChange) {
			int border = (int) (2 * mContext.getResources().getDisplayMetrics().density);
			holder.iv_image.setPadding(border, border, border, border);
			holder.iv_image.setBackgroundResource(R.color.Yellow_Color);
		}

		// A recycled cell may still carry an old click listener; touches are handled only through
		// the gesture detector set below. The position tag tells the tap listener the item.
		holder.iv_image.setOnClickListener(null);
		holder.iv_image.setTag(position);
		final GestureDetector tapGestureDetector = new GestureDetector(mContext,
				new TapGestureListener(holder.iv_image, holder.iv_scrapped, holder.iv_scrap_jmarker, mOnTapListener));
		holder.iv_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
			}
		});

		// Two columns, with a wider margin on larger screens: 480 px gives 232 x 309.
		int width = mDisplayWidth < 720 ? (mDisplayWidth - 15) / 2 : (mDisplayWidth - 38) / 2;
		ViewGroup.LayoutParams params = (holder.touchRelativeLayout != null ? holder.touchRelativeLayout : view).getLayoutParams();
		params.width = width;
		params.height = width + width / 3;

		T item = mResources.get(position);
		String thumb = thumbOf(item);
		File cached = thumb == null ? null : discCache.get(thumb);
		final ImageView ivLoading = holder.iv_loading;
		ivLoading.setVisibility(cached != null && cached.exists() ? View.GONE : View.VISIBLE);
		mThumbImageLoader.displayImage(thumb, holder.iv_image, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted() {
			}

			@Override
			public void onLoadingFailed(FailReason failReason) {
				ivLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				ivLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled() {
			}
		});
		holder.iv_scrap_jmarker.setVisibility(isScrapped(item) ? View.VISIBLE : View.GONE);
		bindExtra(view, holder, item);

		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	private static String thumbOf(Object item) {
		if (item instanceof CommunityDataForm) {
			return ((CommunityDataForm) item).thumb;
		} else if (item instanceof Street) {
			return ((Street) item).thumb;
		} else if (item instanceof Interview) {
			return ((Interview) item).thumb;
		}
		return item instanceof TrendTalk ? ((TrendTalk) item).thumb : null;
	}

	private static boolean isScrapped(Object item) {
		if (item instanceof CommunityDataForm) {
			return ((CommunityDataForm) item).scrapped;
		} else if (item instanceof Street) {
			return ((Street) item).scrapped;
		} else if (item instanceof Interview) {
			return ((Interview) item).scrapped;
		}
		return item instanceof TrendTalk && ((TrendTalk) item).scrapped;
	}
}
