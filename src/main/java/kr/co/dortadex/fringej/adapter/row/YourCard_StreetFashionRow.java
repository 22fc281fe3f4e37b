/*
 * Builds and binds one grid cell for a Street item using the shared thumbnail layout. It follows
 * the same path as the MyCoordi row, without a score. getView inflates or reuses the cell, sizes
 * it from the display width and routes image touches through a tap gesture detector. It then loads
 * the thumbnail and shows the scrap marker when the item is scrapped. The loading indicator and
 * fade-in are used only when the thumbnail is not already in the disc cache. The tap listener and
 * display size are read at each getView call, so set them first.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;

/**
 * Holds one Street item and can bind it to any recycled cell built from this class's layout.
 */
public class YourCard_StreetFashionRow implements YourCard_AllRow {
	/**
	 * Fade-in duration in milliseconds for thumbnails that had to be downloaded rather than read
	 * from disc.
	 */
	protected static final int FADE_ANIM_TIME = 500;
	private final Street street;
	private Context mContext;
	private static final String TAG = "YourCard_StreetFashionRow";
	private int mDisplayWidth;
	private int mDisplayHeight;
	private DisplayImageOptions options;
	/**
	 * Shared ImageLoader disc cache, used to check whether the thumbnail file already exists when
	 * loading starts.
	 */
	private DiscCacheAware discCache;

	/**
	 * Captured by a new TapGestureListener per getView call, so only cells bound after a change
	 * use the new listener.
	 */
	private TapGestureListener.OnTapListener mOnTapListener;

	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener) {
		this.mOnTapListener = onTapListener;
	}

	/**
	 * The options built here give a transparent placeholder for pending or empty URIs and cache
	 * thumbnails in memory and on disc.
	 */
	public YourCard_StreetFashionRow(Context context, Street street,
			int displayWidth, int displayHeight) {
		super();
		this.street = street;
		mContext = context;
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;

		// ImageLoader options
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		// Disc Caching accessor
		discCache = ImageLoader.getInstance().getDiscCache();
	}

	/**
	 * Stores the size without relayout; it takes effect on the next getView.
	 */
	public void setDisplaySize(int width, int height) {
		this.mDisplayWidth = width;
		this.mDisplayHeight = height;
	}

	@Override
	public View getView(View convertView, int position) {
		final View view;
		YourCard_ViewHolder holder;
		// With no recycled cell, the base layout is inflated and its child views are cached in a
		// holder kept as the root's tag.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.fragment_thumbnail_grid_base, (ViewGroup) convertView, false);
			holder = new YourCard_ViewHolder();
			holder.touchRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.touchRelativeLayout);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv_scrapped = (ImageView) convertView
					.findViewById(R.id.iv_scrapped);
			holder.iv_loading = (ImageView) convertView
					.findViewById(R.id.iv_loading);
			holder.iv_scrap_jmarker = (ImageView) convertView
					.findViewById(R.id.iv_scrap_jmarker);
			view = convertView;
			view.setTag(holder);

		} else {
			view = convertView;
			// The recycled view must carry a YourCard_ViewHolder tag, so it has to come from this
			// row type's layout.
			holder = (YourCard_ViewHolder) view.getTag();
		}

		// Removes a click listener left over from the previous binding; the touch listener below
		// handles input instead.
		holder.iv_image.setOnClickListener(null);
		holder.iv_image.setTag(Integer.valueOf(position));
		// The detector is rebuilt for every binding so it refers to this holder's views and the
		// current tap listener.
		final GestureDetector tapGestureDetector = new GestureDetector(
				mContext, new TapGestureListener(holder.iv_image,
						holder.iv_scrapped, holder.iv_scrap_jmarker,
						mOnTapListener));
		holder.iv_image.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
			}
		});

		// two cells per row, height is 4/3 of the width
		final int size = Math.min(mDisplayWidth, mDisplayWidth);
		// For a display width of 1080, side is (1080 - 23) / 2 = 528 and height is 528 + 176 =
		// 704, with each division truncated.
		final int side = ((size - 23) / 1) / 2;
		final int height = side + side / 3;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.touchRelativeLayout
				.getLayoutParams();
		params.width = side;
		params.height = height;

		final YourCard_ViewHolder finalHolder = holder;
		// A fresh listener per load means fadeInDisplayer is null unless onLoadingStarted found no
		// file on disc.
		ImageLoader.getInstance().displayImage(street.thumb, holder.iv_image,
				options, new ImageLoadingListener() {
					FadeInBitmapDisplayer fadeInDisplayer;

					@Override
					public void onLoadingStarted() {
						File cachedFile;
						// A file on disc means no indicator and no fade. A missing or absent file
						// shows the indicator and prepares a fade for the download.
						cachedFile = discCache
								.get(YourCard_StreetFashionRow.this.street.thumb);
						if ((cachedFile != null) && cachedFile.exists()) {
							// Cached file is exists
							finalHolder.iv_loading.setVisibility(View.GONE);
						} else {
							// Cached file is not exists
							finalHolder.iv_loading.setVisibility(View.VISIBLE);
							fadeInDisplayer = new FadeInBitmapDisplayer(
									FADE_ANIM_TIME);
						}
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						// Hides the indicator when the load fails, since no completion callback
						// follows to hide it.
						finalHolder.iv_loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						if (loadedImage != null) {
							// The fade path hides the indicator only after the animation ends; the
							// direct path is taken after a disc hit, where the indicator was
							// already hidden.
							if (fadeInDisplayer != null)
								fadeInDisplayer.bitmapDisplay(loadedImage,
										finalHolder.iv_image,
										new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												if (finalHolder.iv_loading
														.getVisibility() == ImageView.VISIBLE)
													finalHolder.iv_loading
															.setVisibility(View.GONE);
											}
										});
							else
								finalHolder.iv_image
										.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled() {
					}
				});

		// Visibility is set in both cases so a recycled cell does not keep the marker of its
		// earlier item.
		if (street.scrapped == true) {
			holder.iv_scrap_jmarker.setVisibility(View.VISIBLE);
		} else {
			holder.iv_scrap_jmarker.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getViewType() {
		// The ordinal of STREETFASHION_ROW, which depends on the order of constants in
		// YourCard_AllRowType.
		return YourCard_AllRowType.STREETFASHION_ROW.ordinal();
	}
}
