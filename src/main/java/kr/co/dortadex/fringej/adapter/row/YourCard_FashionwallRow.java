/*
 * Builds one thumbnail grid cell for a Fashionwall item in an adapter whose rows come in several
 * view types. The constructor fixes the image loading options and takes the ImageLoader's shared
 * disc cache. getView inflates or reuses the cell, wires tap detection, sizes the cell from the
 * stored display width, and starts an asynchronous thumbnail load. That load's listener toggles a
 * loading indicator and fades in only images that were not already on disc. setOnTapListener and
 * setDisplaySize only store values that the next getView call reads, so they must come before it
 * to take effect.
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
import kr.co.dortadex.fringej.model.Fashionwall;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;

public class YourCard_FashionwallRow implements YourCard_AllRow {

	private static final String TAG = YourCard_FashionwallRow.class
			.getSimpleName();

	/**
	 * Fade duration in milliseconds, used only for thumbnails that were not found in the disc
	 * cache when loading started.
	 */
	final protected static int FADE_ANIM_TIME = 500;
	
	private final Fashionwall data;
	private Context mContext;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private DisplayImageOptions options;
	private DiscCacheAware discCache;
	private TapGestureListener.OnTapListener mOnTapListener;
	
	/**
	 * Only stored; each later getView builds its TapGestureListener with this value, so cells
	 * bound earlier keep the listener they were given.
	 */
	public void setOnTapListener(TapGestureListener.OnTapListener onTapListener){
		mOnTapListener = onTapListener;
	}

	public YourCard_FashionwallRow(Context context, Fashionwall fashionwall,
			int width, int height) {
		data = fashionwall;
		mContext = context;
		mDisplayWidth = width;
		mDisplayHeight = height;
		
		// Transparent placeholder while loading or for an empty URI, cached in memory and on disc,
		// decoded as 32-bit ARGB.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// For reaching Disc Cache
		discCache = ImageLoader.getInstance().getDiscCache();
	}
	
	/**
	 * Only the width feeds the cell size computed in getView, and the new value applies from the
	 * next bind, not to cells already laid out.
	 */
	public void setDisplaySize(int w, int h){
		mDisplayWidth = w;
		mDisplayHeight = h;
	}

	@Override
	public View getView(View convertView, int position) {
		View row = convertView;
		YourCard_ViewHolder holder;
		
		// No recycled view: inflate without attaching, then store the child views in a holder kept
		// as the row's tag so reuse skips the lookups.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(
					R.layout.fragment_thumbnail_grid_base, (ViewGroup) convertView, false);
			holder = new YourCard_ViewHolder();
			holder.touchRelativeLayout = (RelativeLayout) row
					.findViewById(R.id.touchRelativeLayout);
			holder.iv_image = (ImageView) row.findViewById(R.id.iv_image);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.iv_scrapped = (ImageView) row
					.findViewById(R.id.iv_scrapped);
			holder.iv_loading = (ImageView) row
					.findViewById(R.id.iv_loading);
			holder.iv_scrap_jmarker = (ImageView) row.findViewById(R.id.iv_scrap_jmarker);
			row.setTag(holder);
		} else {
			// Recycled view: its holder was attached at inflation, and its views may still show
			// the previous item, which the steps below overwrite.
			holder = (YourCard_ViewHolder) row.getTag();
		}
		// Clears any click listener so taps reach only the gesture detector installed below.
		holder.iv_image.setOnClickListener(null);
		holder.iv_image.setTag(position);
		
		// A fresh detector per bind ties tap handling to this cell's current image, scrap and
		// marker views and to whatever tap listener is set right now.
		final GestureDetector tapGestureDetector = new GestureDetector(mContext, 
				new TapGestureListener(holder.iv_image, holder.iv_scrapped, holder.iv_scrap_jmarker, mOnTapListener));
		
		holder.iv_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return tapGestureDetector.onTouchEvent(event);
				
	        }
		});
		
		// Cell size depends on display width alone: 720 gives (720 - 23) / 2 = 348 wide and 348 +
		// 348 / 3 = 464 tall, about 3:4 after integer rounding.
		int minimum = Math.min(mDisplayWidth, mDisplayWidth);
		int width = (minimum - 10 - 13) / 2;  
		int height = width + width / 3;
		// Edits the existing params in place; the cast throws unless the touch layout's parent is
		// a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.touchRelativeLayout
				.getLayoutParams();
		params.width = width;
		params.height = height;

		YourCard_ViewHolder h = holder;
		ImageLoader.getInstance().displayImage(data.thumb, holder.iv_image,
				options, new ImageLoadingListener() {
					// Stays null unless onLoadingStarted found no disc-cached file; whether it is
					// set selects the fade path in onLoadingComplete.
					FadeInBitmapDisplayer fadeInDisplayer;

					@Override
					public void onLoadingStarted() {
						// A thumbnail already in the disc cache is drawn without indicator or
						// fade; otherwise the indicator shows and a 500 ms fade is prepared.
						File thumbPath = discCache.get(data.thumb);
						if (thumbPath != null && thumbPath.exists()) {
							h.iv_loading.setVisibility(View.GONE);
						} else {
							h.iv_loading.setVisibility(View.VISIBLE);

							// Create new fade animation displayer
							fadeInDisplayer = new FadeInBitmapDisplayer(
									FADE_ANIM_TIME);
						}
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						// Hides the indicator so a failed load does not leave it visible.
						h.iv_loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						// A null bitmap changes nothing, leaving the indicator as onLoadingStarted
						// set it.
						if (loadedImage != null) {
							if (fadeInDisplayer != null) {
								fadeInDisplayer.bitmapDisplay(loadedImage,
										h.iv_image, new Animation.AnimationListener() {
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
												// The indicator is hidden only after the fade ends,
												// so it stays visible for the whole animation.
												if (h.iv_loading
														.getVisibility() == View.VISIBLE) {
													h.iv_loading
															.setVisibility(View.GONE);
												}
											}
										});
							} else {
								// Disc-cached path: the indicator was already hidden, so the
								// bitmap is set directly with no animation.
								h.iv_image.setImageBitmap(loadedImage);
							}
						}
					}

					@Override
					public void onLoadingCancelled() {
					}
				});
		

		// Both branches set visibility because a recycled cell may still show the previous item's
		// marker.
		if(data.scrapped){
			holder.iv_scrap_jmarker.setVisibility(View.VISIBLE);
		}else{
			holder.iv_scrap_jmarker.setVisibility(View.GONE);
		}

		return row;
	}

	@Override
	public int getViewType() {
		// The view type is the enum constant's ordinal, so reordering YourCard_AllRowType changes
		// the number this row reports.
		return YourCard_AllRowType.FASHIONWALL_ROW.ordinal();
	}

}
