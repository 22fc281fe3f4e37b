/*
 * Builds and binds one grid cell for a MyCoordi item. The constructor fixes the image options and
 * takes the disc cache. getView inflates or reuses the cell, sizes it from the display width and
 * wires tap gestures to the image. It then starts the thumbnail load and sets the scrap marker and
 * total score text. The loading indicator shows only when the thumbnail is not already on disc,
 * and such downloads fade in. Call setOnTapListener and setDisplaySize before getView, because
 * getView reads their values at binding time.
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
import kr.co.dortadex.fringej.model.MyCoordi;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;

import org.holoeverywhere.widget.TextView;

/**
 * One instance holds one item and can bind it to any recycled cell built from this class's layout.
 */
public class YourCard_MyCoordiRow implements YourCard_AllRow {
	/**
	 * Fade-in duration in milliseconds, used only for thumbnails that were not found on disc when
	 * loading started.
	 */
	protected static final int FADE_ANIM_TIME = 500;
	private final MyCoordi data;
	private Context mContext;
	private static final String TAG = "YourCard_MyCoordiRow";
	private int mDisplayWidth;
	private int mDisplayHeight;
	private DisplayImageOptions options;
	/**
	 * Disc cache of the shared ImageLoader, consulted only to decide whether the loading indicator
	 * and fade are needed.
	 */
	private DiscCacheAware discCache;

	/**
	 * Passed into a new TapGestureListener on each getView call, so a change reaches only cells
	 * bound afterwards.
	 */
	private TapGestureListener.OnTapListener mOnTapListener;

	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener) {
		this.mOnTapListener = onTapListener;
	}

	/**
	 * Each load of this row's thumbnail shows a transparent placeholder, is cached in memory and
	 * on disc, and is decoded as ARGB_8888.
	 */
	public YourCard_MyCoordiRow(Context context, MyCoordi myCoordi,
			int displayWidth, int displayHeight) {
		super();
		data = myCoordi;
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
	 * Only stores the values; cells already bound keep their size until getView runs again.
	 */
	public void setDisplaySize(int width, int height) {
		this.mDisplayWidth = width;
		this.mDisplayHeight = height;
	}

	@Override
	public View getView(View convertView, int position) {
		final View view;
		ViewHolder holder;
		// A null convertView means no recycled cell is available, so the layout is inflated and
		// its child views are looked up once and kept in a holder tagged on the root.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.fragment_thumbnail_grid_base_mycoordi, (ViewGroup) convertView,
					false);
			holder = new ViewHolder();
			holder.touchRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.touchRelativeLayout);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv_scrapped = (ImageView) convertView
					.findViewById(R.id.iv_scrapped);
			holder.tv_rating_scoretotal = (TextView) convertView.findViewById(R.id.tv_rating_scoretotal);
			holder.iv_loading = (ImageView) convertView
					.findViewById(R.id.iv_loading);
			holder.iv_scrap_jmarker = (ImageView) convertView
					.findViewById(R.id.iv_scrap_jmarker);
			view = convertView;
			view.setTag(holder);

		} else {
			view = convertView;
			// The recycled view must come from this row's layout, since the tag is cast to this
			// class's ViewHolder; a cell from another row type would throw ClassCastException
			// here.
			holder = (ViewHolder) view.getTag();
		}

		// Clears any click listener left from a previous binding; touches are then handled by the
		// gesture detector below, whose return value decides whether the event is consumed.
		holder.iv_image.setOnClickListener(null);
		// Replaces the position left on the image view by the cell's previous binding.
		holder.iv_image.setTag(Integer.valueOf(position));
		// A new detector per binding captures this holder's views and the tap listener as it is
		// now.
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
		// For a display width of 720, side is (720 - 23) / 2 = 348 and height is 348 + 348 / 3 =
		// 464, with integer division truncating each step.
		final int side = ((size - 23) / 1) / 2;
		final int height = side + side / 3;

		// The layout params are changed in place and must be RelativeLayout params, as the cast
		// requires.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.touchRelativeLayout
				.getLayoutParams();
		params.width = side;
		params.height = height;

		final ViewHolder finalHolder = holder;
		// The listener is a new object per call, so fadeInDisplayer starts null for every load.
		ImageLoader.getInstance().displayImage(data.thumb, holder.iv_image,
				options, new ImageLoadingListener() {
					FadeInBitmapDisplayer fadeInDisplayer;

					@Override
					public void onLoadingStarted() {
						File cachedFile;
						// If the thumbnail is already on disc, the indicator is hidden and no fade
						// is set up. Otherwise the indicator is shown and a fade displayer is
						// created for the download.
						cachedFile = discCache
								.get(YourCard_MyCoordiRow.this.data.thumb);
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
						// Hides the indicator so that a failed load does not leave it visible.
						finalHolder.iv_loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						// In the download case the bitmap fades in and the indicator is hidden
						// when the animation ends. After a disc hit it is set directly.
						if (loadedImage != null) {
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

		// Both branches set visibility because a recycled cell may still show the marker state of
		// its previous item.
		if (data.scrapped == true) {
			holder.iv_scrap_jmarker.setVisibility(View.VISIBLE);
		} else {
			holder.iv_scrap_jmarker.setVisibility(View.GONE);
		}
		
		// The total is passed as text, so the format string's placeholder must accept a string
		// argument.
		holder.tv_rating_scoretotal.setText(String.format(mContext.getResources().getString(R.string.text_mycoordi_totalscore),
				String.valueOf(data.total)));

		return convertView;
	}

	@Override
	public int getViewType() {
		// Returns the ordinal of MYCOORDI_ROW, so the value shifts if the constants of
		// YourCard_AllRowType are reordered.
		return YourCard_AllRowType.MYCOORDI_ROW.ordinal();
	}
	
	/**
	 * Adds the score text view, which only this row's layout has, to the shared holder fields.
	 */
	private class ViewHolder extends YourCard_ViewHolder {
		public TextView tv_rating_scoretotal;
	}
}
